/*
 * Shows the idol groups from the central repository in a list and returns the one the user taps to
 * the caller. init sets the title, creates the adapter once and binds it to listView. Each row
 * shows a group's profile image at 60 by 60 and its name. A tap puts that group into a result
 * Intent under "group" with RESULT_OK and closes the activity. listView, inflater and
 * centralRepository must be set before init runs.
 */
package kr.cysavik.photoping.android.module.post;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.module.BaseFragmentActivity;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

import java.util.List;

@EActivity(2130903182)
public class PostGroupSelectIdolMediaActivity extends BaseFragmentActivity
{

    @Bean
    CentralRepository centralRepository;
    @ViewById
    ListView listView;
    @SystemService
    LayoutInflater inflater;
    GroupSelectAdapter groupSelectAdapter;

    @AfterViews
    void init()
    {
        changeTitle(getString(2131231342));

        // If init runs again, the existing adapter and the list it took from the repository on the
        // first run are kept.
        if(groupSelectAdapter == null)
            groupSelectAdapter = new GroupSelectAdapter(this, inflater, centralRepository.getIdolGroups());

        listView.setAdapter(groupSelectAdapter);
        groupSelectAdapter.notifyDataSetChanged();
    }

    /**
     * Captures one group at bind time, so the result is the group that the row showed when it was
     * last bound.
     */
    static class GroupClickListener
        implements android.view.View.OnClickListener
    {

        final GroupSelectAdapter adapter;
        private final IdolGroup idolGroup;

        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent();
            intent.putExtra("group", idolGroup);
            // The group is in the "group" extra, and finish() delivers it to a caller that started
            // this activity for a result.
            adapter.activity.setResult(Activity.RESULT_OK, intent);
            adapter.activity.finish();
        }

        GroupClickListener(final GroupSelectAdapter adapter, final IdolGroup group)
        {
            this.adapter = adapter;
            idolGroup = group;
        }
    }

    static class GroupSelectAdapter extends GenericBaseAdapter<IdolGroup>
    {

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // A recycled row is reused and only a null one is inflated; passing false sizes the
            // row from the parent without attaching it.
            if(view == null)
                view = inflater.inflate(2130903105, viewGroup, false);
            IdolGroup idolGroup = getItem(i);
            OptimalResolutionImageView profileImage = (OptimalResolutionImageView)view.findViewById(2131427726);
            TextView groupName = (TextView)view.findViewById(2131427727);
            profileImage.display(idolGroup.getProfileImage(), 60, 60);
            groupName.setText(idolGroup.getName());
            // The listener is replaced on every bind, so a recycled row returns the group now at
            // position i and not the one it showed before.
            view.setOnClickListener(new GroupClickListener(this, idolGroup));
            return view;
        }

        @Override
        protected View getFooterView()
        {
            return null;
        }

        /**
         * The click listener uses this to set the result on the list's activity and to finish it.
         */
        final PostGroupSelectIdolMediaActivity activity;

        public GroupSelectAdapter(PostGroupSelectIdolMediaActivity activity, LayoutInflater inflater, List list)
        {
            super(inflater, list);
            this.activity = activity;
        }
    }
}
