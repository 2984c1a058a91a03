/*
 * Binds each vote entry to a grid cell that shows its name, a poster sized to the photo's ratio
 * and a badge for youtube or gif items. Binding the last row can make the owning VoteFragment
 * fetch items again. Tapping a poster opens the media screen with the fragment's current item
 * list. The footer comes from the fragment, so the adapter and the grid the fragment builds share
 * one footer instance.
 */
package kr.cysavik.photoping.android.module.vote;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.module.media.IdolMediaFragment_;
import kr.cysavik.photoping.android.widget.DynamicOptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;

class VoteAdapter extends GenericBaseAdapter<Item> {

    /**
     * Owning fragment, used to ask for more items, to read its item list and footer, and to open
     * the media screen on its fragment stack.
     */
    final VoteFragment fragment;

    public VoteAdapter(VoteFragment fragment, LayoutInflater inflater, List list) {
        super(inflater, list);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; the layout is inflated only when convertView is null.
        View view = convertView;
        if (view == null)
            view = inflater.inflate(2130903097, parent, false);
        DynamicOptimalResolutionImageView posterImg = (DynamicOptimalResolutionImageView) view
                .findViewById(R.id.poster_img);
        TextView name = (TextView) view.findViewById(R.id.name);
        ImageView iconType = (ImageView) view.findViewById(R.id.icon_type);

        // Fires when the last list entry is bound and the base adapter's check passes; with 50
        // items that is position 49. The fetch runs in the background and merges into the
        // fragment's list.
        if (position == getList().size() - 1 && isNeededRequestMore(true)) {
            fragment.requestGetItems();
        }
        final Item item = getItem(position);
        name.setText(item.getName());
        // The ratio is set before displayPinterest so the view already has its proportions when
        // the photo is shown.
        posterImg.setHeightRatio((item.getPhoto().getRatio()));
        posterImg.displayPinterest(item.getPhoto());
        if ("youtube".equals(item.getResourceType())) {
            iconType.setImageResource(2130837715);
            iconType.setVisibility(View.VISIBLE);
        } else if ("gif".equals(item.getResourceType())) {
            iconType.setImageResource(2130837709);
            iconType.setVisibility(View.VISIBLE);
        } else {
            iconType.setVisibility(View.GONE);
        }

        posterImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because the fragment only ever assigns ArrayList instances to
                // items.
                fragment.getFragmentStackManager().linkToCurrentStack(
                        IdolMediaFragment_.builder()
                                .postVote(true)
                                .item(item)
                                .items((ArrayList<Item>) fragment.items)
                                .listNextRequestKey(centralRepository.getCurrentNextRequestKey()).build());
            }
        });
        return view;
    }

    @Override
    protected View getFooterView() {
        // Returns the footer the fragment built most recently, which is the one added to the grid.
        return fragment.footer;
    }

}
