/*
 * Binds each PopularItem to a listitem_popular row, showing its rank, writer, content, name plate,
 * comment count and like state. Rows are reused through convertView, and every listener is set
 * again on each bind, so taps act on the item now at that position. It shares state with
 * PopularFragment by reading its popularItems, footer and storeImageLoader, and by calling its
 * like, item-fetch and GIF methods.
 */
package kr.cysavik.photoping.android.module.popular;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Item;
import kr.cysavik.photoping.android.model.ItemRank;
import kr.cysavik.photoping.android.model.PopularItem;
import kr.cysavik.photoping.android.module.popup.LoginPopupActivity_;
import kr.cysavik.photoping.android.util.GZLog;
import kr.cysavik.photoping.android.util.PhotopingUtil;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;
import kr.cysavik.photoping.android.widget.OptimalResolutionImageView;

import pl.droidsonroids.gif.GifImageView;

class PopularListAdapter extends GenericBaseAdapter<PopularItem> {
	final PopularFragment fragment;

	public PopularListAdapter(PopularFragment fragment, LayoutInflater inflater) {
		super(inflater);
		this.fragment = fragment;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PopularItem popularItem = getItem(position);
		final ItemRank itemRank = popularItem.getItemRank();
		final Item item = itemRank.getItem();

		// The last row is checked against the fragment's list, which is the list initAdatper
		// passed to setList, so reaching the end hides the progress bar.
		if (position == fragment.popularItems.size() - 1) {
			hideProgressBar();
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_popular, parent, false);
		}
		TextView rankText = (TextView) convertView.findViewById(R.id.rankText);
		RelativeLayout writerLayout = (RelativeLayout) convertView.findViewById(R.id.writerLayout);
		OptimalResolutionImageView writerImage = (OptimalResolutionImageView) convertView.findViewById(R.id.writerImage);
		TextView writerNickname = (TextView) convertView.findViewById(R.id.writerNickname);
		TextView writerDesc = (TextView) convertView.findViewById(R.id.writerDesc);

		OptimalResolutionImageView contentImage = (OptimalResolutionImageView) convertView.findViewById(R.id.contentImage);
		GifImageView contentGif = (GifImageView) convertView.findViewById(R.id.contentGif);
		ImageView playIcon = (ImageView) convertView.findViewById(R.id.playIcon);
		RelativeLayout namePlateLayout = (RelativeLayout) convertView.findViewById(R.id.namePlateLayout);

		TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
		RelativeLayout likeLayout = (RelativeLayout) convertView.findViewById(R.id.likeLayout);
		final TextView likeCountText = (TextView) convertView.findViewById(R.id.likeCountText);
		RelativeLayout commentLayout = (RelativeLayout) convertView.findViewById(R.id.commentLayout);
		TextView commentCountText = (TextView) convertView.findViewById(R.id.commentCountText);

		// A recycled row may still carry another item's GIF; clearing it first keeps that image
		// from showing while this item's GIF downloads.
		contentGif.setBackgroundDrawable(null);

		writerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PhotopingUtil.dispatchProfileFragment(item.getWriter().getId(), fragment.getFragmentStackManager());
			}
		});

		likeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Updates the item before the request is sent. A liked item with 5 likes becomes
				// unliked with 4 and requestUnlike is sent; otherwise the item becomes liked with
				// one more like and requestLike is sent. The clicked view is cast to
				// RelativeLayout because this listener is attached only to likeLayout. A user who
				// is not logged in gets the login popup instead.
				if (centralRepository.isLoggedIn()) {
					PopularItem targetItem = getItem(position);
					int likeCount = targetItem.getLikeCount();
					GZLog.d("click before liked : %b, likeCount : %d", targetItem.isLiked(), likeCount);
					if (targetItem.isLiked()) {
						targetItem.setLiked(false);
						likeCount--;
						targetItem.setLikeCount(likeCount);
						fragment.requestUnlike(item, targetItem, (RelativeLayout) view, likeCountText);
						PhotopingUtil.showUnLikePopup(getActivity());
					} else {
						targetItem.setLiked(true);
						likeCount++;
						targetItem.setLikeCount(likeCount);
						fragment.requestLike(item, targetItem, (RelativeLayout) view, likeCountText);
						PhotopingUtil.showLikePopup(getActivity());
					}
					GZLog.d("click after liked : %b, likeCount : %d", targetItem.isLiked(), likeCount);
				} else {
					LoginPopupActivity_.intent(getActivity()).start();
				}
			}
		});

        // Shared by the comment area and the YouTube thumbnail: both fetch the full item and open
        // the media fragment.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.requestGetItem(item.getId());
            }
        };

		commentLayout.setOnClickListener(listener);

		// Three content cases by resource type. A youtube item shows its thumbnail with a play
		// icon. A gif item hides the image and loads an animated GIF through setGifView. Any other
		// type shows the full-size photo. Taps on a gif or a photo open the detail activity.
		if ("youtube".equals(item.getResourceType())) {
			contentImage.setVisibility(View.VISIBLE);
			contentGif.setVisibility(View.GONE);
			contentImage.displayFullSize(item.getPhoto());
			playIcon.setVisibility(View.VISIBLE);
			contentImage.setOnClickListener(listener);
		} else {
			if ("gif".equals(item.getResourceType())) {
				contentImage.setVisibility(View.GONE);
				playIcon.setVisibility(View.GONE);
				contentGif.setVisibility(View.VISIBLE);
				contentGif.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhotopingUtil.dispatchIdolMediaDetailActivity(getActivity(), item, true);
					}
				});
				fragment.setGifView(contentGif, item);
			} else {
				contentImage.setVisibility(View.VISIBLE);
				contentGif.setVisibility(View.GONE);
				playIcon.setVisibility(View.GONE);
				contentImage.displayFullSize(item.getPhoto());
				contentImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						PhotopingUtil.dispatchIdolMediaDetailActivity(getActivity(), item, true);
					}
				});
			}
		}

		rankText.setText("" + itemRank.getRank());
		writerImage.display(item.getWriter().getPhoto(), 80, 80);
		writerNickname.setText(item.getWriter().getNickname());
		writerDesc.setText(item.getWriter().getDesc());

		// The name plate background is loaded only when its resource URL contains no "@".
		if (!item.getNamePlateInfo().getResource().getUrl().contains("@")) {
			fragment.storeImageLoader.displayBackground(getActivity(), item.getNamePlateInfo().getResource(), namePlateLayout);
		}
		nameText.setText(item.getName());
		nameText.setTextColor(item.getNamePlateInfo().getTextColor());
		nameText.setShadowLayer(1, 1, 1, item.getNamePlateInfo().getShadowColor());
		commentCountText.setText(item.getCommentCount() + "");

		// The heart and count are painted from popularItem, so a like toggled earlier stays
		// visible after the row is rebound.
		fragment.refreshIdolMediaHeartImageAndLikeCount(popularItem, likeLayout, likeCountText);

		return convertView;
	}
	
	@Override
	protected View getFooterView() {
		// Returns the footer that the fragment added to the grid in initHeaderAndFooter.
		return fragment.footer;
	}

}
