/*
 * Shows server-fetched nameplate thumbnails in a list and answers the caller with the one tapped.
 * init sets the title and error handler, then either starts requestGetNameplates on a background
 * thread or, when nameplates is already loaded, just binds it again. The fetch stores the
 * response's list and hands off to updateNameplates on the UI thread, which creates the adapter
 * once and attaches it once. A row tap sets RESULT_OK and finishes.
 */
package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler_;
import kr.cysavik.photoping.android.model.Nameplate;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * Lists the nameplates and returns the tapped one to the caller in the "nameplate" extra.
 */
@EActivity(R.layout.post_nameplate_select_activity)
public class PostNameplateSelectActivity extends BaseFragmentActivity {

    @SystemService
    LayoutInflater inflater;

    @ViewById(R.id.post_nameplate_select_list_view)
    ListView listView;

    @RestService
    PostRestClient postRestClient;

    /**
     * Null until a fetch succeeds; a failed response or one without nameplates leaves it null, and
     * updateNameplates then does nothing.
     */
    List<Nameplate> nameplates;

    NameplateAdapter nameplateAdapter;

    @AfterViews
    void init() {
        changeTitle(getString(R.string.label_nameplate_select));
        // Set before any request so server errors go through the common handler.
        postRestClient.setRestErrorHandler(CommonRestErrorHandler_.getInstance(this));

        // init runs on every content view change; the nameplates are fetched only once.
        if (nameplates == null) {
            requestGetNameplates();
        } else {
            updateNameplates();
        }
    }

    @Background
    void requestGetNameplates() {
        showSpinner();
        Response response = postRestClient.getNameplates();
        if (response != null && response.getNameplates() != null) {
            nameplates = response.getNameplates();
        }
        // The spinner is dismissed whether or not the response carried nameplates.
        dismissSpinner();
        updateNameplates();
    }

    @UiThread
    void updateNameplates() {
        if (nameplates == null) {
            return;
        }
        // Created on first use and kept across content-view changes; setList hands it the current
        // list each time.
        if (nameplateAdapter == null) {
            nameplateAdapter = new NameplateAdapter(inflater);
        }
        nameplateAdapter.setList(nameplates);
        // Attached only on the first bind, so later calls just notify the adapter already in
        // place.
        if (listView.getAdapter() == null) {
            listView.setAdapter(nameplateAdapter);
        }
        nameplateAdapter.notifyDataSetChanged();
    }

    class NameplateAdapter extends GenericBaseAdapter<Nameplate> {

        public NameplateAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                OptimalResolutionImageView imageView = new OptimalResolutionImageView(PostNameplateSelectActivity.this);
                // Row height is 60 dp in pixels: at density 2.0 that is 120 px, at 3.0 it is 180
                // px.
                int height = (int) (60 * getResources().getDisplayMetrics().density);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                convertView = imageView;
            }

            final Nameplate nameplate = getItem(position);
            ((OptimalResolutionImageView) convertView).display(nameplate.getThumbnailResource(), 100, 100);

            // A new listener on every bind, so a recycled row returns the nameplate it shows now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The result carries the nameplate bound to this row by the most recent
                    // getView.
                    intent.putExtra("nameplate", nameplate);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }

        @Override
        protected View getFooterView() {
            return null;
        }
    }
}
