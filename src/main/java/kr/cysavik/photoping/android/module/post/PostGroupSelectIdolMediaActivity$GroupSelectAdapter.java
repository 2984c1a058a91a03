package kr.cysavik.photoping.android.module.post;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import kr.cysavik.photoping.android.model.IdolGroup;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

/**
 * Each row shows a group's image and name. Tapping a row ends the activity with that group as the
 * result.
 */
class PostGroupSelectIdolMediaActivity$GroupSelectAdapter extends GenericBaseAdapter<IdolGroup>
{

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // Reuses the recycled row when given and inflates only when there is none.
        if(view == null)
            view = inflater.inflate(2130903105, viewGroup, false);
        IdolGroup idolGroup = getItem(i);
        OptimalResolutionImageView profileImage = (OptimalResolutionImageView)view.findViewById(2131427726);
        TextView groupName = (TextView)view.findViewById(2131427727);
        profileImage.display(idolGroup.getProfileImage(), 60, 60);
        groupName.setText(idolGroup.getName());
        // A new listener is set on every bind, so a recycled row reports the group it shows now
        // rather than an earlier one.
        view.setOnClickListener(new PostGroupSelectIdolMediaActivity$GroupSelectAdapter$1(this, idolGroup));
        return view;
    }

    @Override
    protected View getFooterView()
    {
        return null;
    }

    final PostGroupSelectIdolMediaActivity activity;

    public PostGroupSelectIdolMediaActivity$GroupSelectAdapter(PostGroupSelectIdolMediaActivity activity, LayoutInflater inflater, List list)
    {
        super(inflater, list);
        this.activity = activity;
    }
}
