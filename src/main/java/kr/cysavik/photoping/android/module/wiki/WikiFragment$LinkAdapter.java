package kr.cysavik.photoping.android.module.wiki;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.Link;
import kr.cysavik.photoping.android.module.web.WebActivity_;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;

/**
 * Binds each Link to a row showing its name and a flag for its language code.
 */
class WikiFragment$LinkAdapter
    extends GenericBaseAdapter<Link>
{

    final WikiFragment fragment;

    public WikiFragment$LinkAdapter(WikiFragment fragment, LayoutInflater inflater) {
        super(inflater);
        this.fragment = fragment;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so any view property set below can carry over from an earlier item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_link, parent, false);
        }
        TextView nameTextView = ((TextView) convertView.findViewById(R.id.wiki_link_name_tv));
        ImageView langImageView = ((ImageView) convertView.findViewById(R.id.wiki_lang_iv));
        final Link item = getItem(position);
        if (TextUtils.isEmpty(item.getName())==false) {
            nameTextView.setText(item.getName());
        } else {
            nameTextView.setText("");
        }
        if (TextUtils.isEmpty(item.getLang())==false) {
            langImageView.setVisibility(View.VISIBLE);
            // Only "kr", "jp", "en" and "cn" map to a flag. Any other non-empty code hides the
            // image.
            if (item.getLang().equals("kr")) {
                langImageView.setImageResource(R.drawable.flag_korea);
            } else {
                if (item.getLang().equals("jp")) {
                    langImageView.setImageResource(R.drawable.flag_japan);
                } else {
                    if (item.getLang().equals("en")) {
                        langImageView.setImageResource(R.drawable.flag_english);
                    } else {
                        if (item.getLang().equals("cn")) {
                            langImageView.setImageResource(R.drawable.flag_china);
                        } else {
                            langImageView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else {
            langImageView.setVisibility(View.GONE);
        }
        // A new listener is created on every bind and captures this row's item, so a recycled row
        // opens the current link's URL.
        convertView.setOnClickListener(new View.OnClickListener() {


            public void onClick(View view) {
                WebActivity_.intent(getActivity()).url(item.getUrl()).start();
            }

        }
        );
        return convertView;
    }

    protected View getFooterView() {
        // The footer is read from the fragment on each call, so it follows the view rebuilt in
        // updateHeaderAndFooter.
        return fragment.wikiFooterView;
    }

}
