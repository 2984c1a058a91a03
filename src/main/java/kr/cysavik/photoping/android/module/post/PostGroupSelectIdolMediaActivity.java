package kr.cysavik.photoping.android.module.post;

import android.view.LayoutInflater;
import android.widget.ListView;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

/**
 * Lets the user pick an idol group and returns it to the caller as the activity result.
 */
@EActivity(2130903182)
public class PostGroupSelectIdolMediaActivity extends BaseFragmentActivity
{

    @Bean
    CentralRepository centralRepository;
    @ViewById
    ListView listView;
    @SystemService
    LayoutInflater inflater;
    PostGroupSelectIdolMediaActivity$GroupSelectAdapter groupSelectAdapter;

    @AfterViews
    void init()
    {
        changeTitle(getString(2131231342));

        // init runs on every content view change. The adapter, and the repository's group list it
        // holds, are taken only the first time.
        if(groupSelectAdapter == null)
            groupSelectAdapter = new PostGroupSelectIdolMediaActivity$GroupSelectAdapter(this, inflater, centralRepository.getIdolGroups());

        listView.setAdapter(groupSelectAdapter);
        groupSelectAdapter.notifyDataSetChanged();
    }
}
