package kr.cysavik.photoping.android.module.account;

import android.view.View;

import kr.cysavik.photoping.android.util.PhotopingUtil;

/**
 * Opens the terms screen when the terms row is tapped.
 */
class JoinActivity$1
  implements View.OnClickListener
{
  final JoinActivity activity;

  JoinActivity$1(JoinActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    PhotopingUtil.showTerms(this.activity);
  }
}
