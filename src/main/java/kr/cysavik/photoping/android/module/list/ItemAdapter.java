/*
 * Binds Item objects to grid cells for MediaStaggeredListFragment, reading that fragment's footer,
 * item list and query fields. Each getView call reuses or inflates a frame_item cell, shows a
 * video or GIF badge by resource type, sets the image height from the photo's ratio, and asks the
 * fragment for the next page when the last position is drawn and isNeededRequestMore(true) allows
 * it. A tap opens an IdolMediaFragment_ on the current fragment stack, seeded with the tapped
 * item, the whole list, the current next-request key and arguments that depend on apiType.
 */
package kr.cysavik.photoping.android.module.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.module.ApiType;
import kr.cysavik.photoping.android.module.media.IdolMediaFragment_;
import kr.cysavik.photoping.android.widget.DynamicOptimalResolutionImageView;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;

class ItemAdapter
    extends GenericBaseAdapter<Item>
{

    /**
     * The adapter reads this fragment's fields at bind and click time rather than copying them, so
     * it always sees their current values.
     */
    final MediaStaggeredListFragment fragment;

    public ItemAdapter(MediaStaggeredListFragment fragment, LayoutInflater inflater) {
        super(inflater);
        this.fragment = fragment;
    }

    @Override
    protected View getFooterView() {
        return fragment.footer;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled cell still carries the previous item's badge and image, which is why every
        // branch below resets them.
        if (view == null) {
            view = inflater.inflate(R.layout.frame_item, parent, false);
        }
        final Item item = getItem(position);
        // Load the next page once the last item is shown
        if ((position == (getList().size()-1))&&isNeededRequestMore(true)) {
            fragment.requestGetListData();
        }
        final TextView textTitle = ((TextView) view.findViewById(R.id.txtTitle));
        final DynamicOptimalResolutionImageView dynamicImage = ((DynamicOptimalResolutionImageView) view.findViewById(R.id.dynamicImage));
        final ImageView type = ((ImageView) view.findViewById(R.id.type));
        // Every branch sets visibility explicitly; otherwise a recycled cell that once showed a
        // youtube or gif badge would keep it for a plain item.
        if ("youtube".equals(item.getResourceType())) {
            type.setImageResource(R.drawable.icon_watch_m);
            type.setVisibility(View.VISIBLE);
        } else {
            if ("gif".equals(item.getResourceType())) {
                type.setImageResource(R.drawable.icon_gif);
                type.setVisibility(View.VISIBLE);
            } else {
                type.setVisibility(View.GONE);
            }
        }
        textTitle.setText(item.getName());
        dynamicImage.setHeightRatio(item.getPhoto().getRatio());
        dynamicImage.displayPinterest(item.getPhoto());
        view.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // The cast assumes fragment.items is an ArrayList, which is what afterInject
                // creates when the list is missing.
                final IdolMediaFragment_.FragmentBuilder_ builder = IdolMediaFragment_.builder().apiType(fragment.apiType).item(item).items(((ArrayList<Item> ) fragment.items)).listNextRequestKey(centralRepository.getCurrentNextRequestKey());
                // Search results need the search id and keyword to page further, while the other
                // list types are keyed by user id.
                if (fragment.apiType == ApiType.SEARCH) {
                    builder.searchInfoId(fragment.searchInfoId).keyword(fragment.keyword);
                } else {
                    builder.userId(fragment.userId);
                }
                fragment.getFragmentStackManager().linkToCurrentStack(builder.build());
            }

        });
        return view;
    }

}
