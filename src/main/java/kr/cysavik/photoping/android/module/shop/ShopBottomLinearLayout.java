/*
 * Shows the signed-in account's heart points in one text view. The value is read from the shared
 * CentralRepository account once the views are bound, and again each time setHeartCount is called.
 */
package kr.cysavik.photoping.android.module.shop;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Bar under the shop list with the account's heart points (0 when logged out).
 */
@EViewGroup(R.layout.view_bottom_shop)
public class ShopBottomLinearLayout extends LinearLayout {

    @ViewById
    TextView shopHeartCountTextView;

    public ShopBottomLinearLayout(Context context) {
        super(context);
    }

    @AfterViews
    void init() {
        setHeartCount();
    }

    /**
     * Reads the points at call time, so callers must call this again after the account changes.
     * For example, an account with 12 points shows "12".
     */
    public void setHeartCount() {
        int heartPoint = CentralRepository.account == null ? 0 : CentralRepository.account.getHeartPoint();
        shopHeartCountTextView.setText(heartPoint + "");
    }
}
