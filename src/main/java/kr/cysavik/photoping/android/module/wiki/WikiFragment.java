/*
 * Shows an idol's wiki links in a pull-to-refresh list, with a header built from the idol and
 * language code and a footer view. afterInject sets the shared links list, the default language
 * and the language labels, and init then either fetches links or redraws what is already in the
 * list. A fetch picks the group or member endpoint on a background thread, and the UI-thread steps
 * that follow append the response to links, create the adapter if needed, redraw and end the
 * refresh. Pull-to-refresh and the language dialog clear the adapter before fetching again, and a
 * language change also passes the new code to the header. Each row shows a name and a flag, and
 * tapping it opens the link's URL in a web screen.
 */
package kr.cysavik.photoping.android.module.wiki;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.handler.CommonRestErrorHandler;
import kr.cysavik.photoping.android.model.Idol;
import kr.cysavik.photoping.android.model.Link;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.module.web.WebActivity_;
import kr.cysavik.photoping.android.widget.GenericBaseAdapter;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment(R.layout.fragment_wiki)
public class WikiFragment
        extends BaseFragment {

    @ViewById
    PullToRefreshListView pullToRefreshListView;

    @FragmentArg
    long contentId;

    @FragmentArg
    Idol idol;

    Integer languageCode;

    /**
     * Labels indexed by language code, so languages[languageCode] gives the label for the current
     * code.
     */
    String[] languages = new String[4];
    String[] wikiContextMenu = new String[2];

    @RestService
    WikiRestClient wikiRestClient;

    WikiHeaderLinearLayout wikiHeaderLinearLayout;
    View wikiFooterView;
    List<Link> links;
    LinkAdapter linkAdapter;

    @AfterInject
    void afterInject() {
        // Only created when missing, so a list that already has entries is kept and init redraws
        // it instead of fetching again.
        if (links == null) {
            links = new ArrayList<Link>();
        }

        // A code that was already set is kept; otherwise the device locale picks it.
        if (languageCode == null) {
            languageCode = getDefaultLanguageCode();
        }

        languages[0] = getString(R.string.good_tab_korean);
        languages[1] = getString(R.string.good_tab_japanese);
        languages[2] = getString(R.string.good_tab_english);
        languages[3] = getString(R.string.good_tab_chinese);

        wikiRestClient.setRestErrorHandler(CommonRestErrorHandler.getInstance(getActivity()));
    }

    @AfterViews
    void init() {
        // An empty list means nothing has loaded yet, so a fetch starts; otherwise the kept links
        // are redrawn at once.
        if (links.size() == 0) {
            requestGetLinks();
        } else {
            updateView();
        }

        updateHeaderAndFooter();

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The adapter does not exist until the first response is handled, so a refresh
                // before that skips the clear.
                if (linkAdapter != null) {
                    linkAdapter.clear();
                }
                requestGetLinks();
            }
        });

        getRootFragmentActivity().titleGlobalNavi(getString(R.string.actionbar_wiki_label));
        getRootFragmentActivity().visibleLanguageSelect(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] menus = new String[]{
                        getString(R.string.good_tab_korean),
                        getString(R.string.good_tab_japanese),
                        getString(R.string.good_tab_english),
                        getString(R.string.good_tab_chinese)
                };
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.language_select)
                        .setItems(menus, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog index maps straight to the code because menus is in
                                // the same order as languages: 0 Korean, 1 Japanese, 2 English, 3
                                // Chinese; for example, tapping English gives which 2, so
                                // languageCode 2 and the label menus[2].
                                switch (which) {
                                    case 1:
                                        languageCode = 1;
                                        break;
                                    case 2:
                                        languageCode = 2;
                                        break;
                                    case 3:
                                        languageCode = 3;
                                        break;
                                    default:
                                        languageCode = 0;
                                }

                                if (linkAdapter != null) {
                                    linkAdapter.clear();
                                }
                                // The header already exists because updateHeaderAndFooter runs
                                // before this listener can fire; it now gets the new code.
                                wikiHeaderLinearLayout.setLanguageCode(languageCode);
                                getRootFragmentActivity().changeLanguageDisplay(menus[which]);

                                requestGetLinks();
                            }
                        }).show();
            }
        });

        // languageCode is 0 to 3 from either the dialog or getDefaultLanguageCode, so the index is
        // always in range.
        getRootFragmentActivity().changeLanguageDisplay(languages[languageCode]);
    }

    @Background(id = "requestGetLinks")
    void requestGetLinks() {
        Response response = null;

        // An idol that is neither group nor member leaves response null, and processResponse still
        // runs so the list is redrawn and the refresh ends.
        if (idol.isGroup()) {
            response = wikiRestClient.getGroupLinks(idol.getId());
        } else if (idol.isMember()) {
            response = wikiRestClient.getMemberLinks(idol.getId());
        }

        processResponse(response);
    }

    @UiThread
    void processResponse(Response response) {
        // A null response or null link list adds nothing; the existing entries are shown again.
        if (response != null && response.getLinks() != null) {
            links.addAll(response.getLinks());
        }
        initAdapter();
    }

    @UiThread
    void initAdapter() {
        // When the base fragment reports itself not available, nothing is drawn and the refresh
        // indicator is not stopped.
        if (isNotAvailable()) {
            return;
        }

        if (linkAdapter == null) {
            linkAdapter = new LinkAdapter(this, inflater);
        }

        updateView();
        refreshComplete();
    }

    @UiThread
    void updateView() {
        // The adapter is set only when the list has none, so later calls just refresh the data.
        if (pullToRefreshListView.getRefreshableView().getAdapter() == null) {
            pullToRefreshListView.setAdapter(linkAdapter);
        }

        // init calls this before any response when links is not empty, at which point linkAdapter
        // can still be null, so only the adapter step is skipped.
        if (linkAdapter != null) {
            linkAdapter.setList(links);
            linkAdapter.notifyDataSetChanged();
        }

        showEndContent(wikiFooterView);
    }

    @UiThread
    void refreshComplete() {
        // Checked because this runs later on the UI thread and the view can be null by then.
        if(pullToRefreshListView != null) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @UiThread
    void updateHeaderAndFooter() {
        ListView listView = pullToRefreshListView.getRefreshableView();

        // The old header and footer are removed before the new ones are added, so repeated calls
        // do not stack copies.
        listView.removeHeaderView(wikiHeaderLinearLayout);
        listView.removeFooterView(wikiFooterView);

        // Rebuilt from the current idol and languageCode, which is why a language change must
        // update the header as well.
        wikiHeaderLinearLayout = WikiHeaderLinearLayout_.build(getActivity(), idol, languageCode, this);
        wikiFooterView = getFooterView(inflater);

        listView.addHeaderView(wikiHeaderLinearLayout);
        listView.addFooterView(wikiFooterView);
    }

    // Index into languages: 0 Korean, 1 Japanese, 2 English, 3 Chinese
    private int getDefaultLanguageCode() {
        Locale locale = Locale.getDefault();

        // Only exact locale matches count: ko_KR gives 0, ja_JP gives 1, zh_CN gives 3, and
        // anything else, including en_US, gives 0, so 2 never comes from here.
        if (Locale.KOREA.equals(locale)) {
            return  0;
        } else if (Locale.JAPAN.equals(locale)) {
            return  1;
        } else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            return  3;
        } else {
            return 0;
        }
    }

    /**
     * Holds the fragment so getFooterView can return the fragment's current footer, which changes
     * when updateHeaderAndFooter rebuilds it.
     */
    static class LinkAdapter
        extends GenericBaseAdapter<Link>
    {

        final WikiFragment fragment;

        public LinkAdapter(WikiFragment fragment, LayoutInflater inflater) {
            super(inflater);
            this.fragment = fragment;
        }

        /**
         * Recycles convertView when the list hands one over and rewrites every field, because a
         * reused row still holds the last item's text and flag.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_link, parent, false);
            }
            TextView nameTextView = ((TextView) convertView.findViewById(R.id.wiki_link_name_tv));
            ImageView langImageView = ((ImageView) convertView.findViewById(R.id.wiki_lang_iv));
            final Link item = getItem(position);
            if (TextUtils.isEmpty(item.getName())==false) {
                nameTextView.setText(item.getName());
            } else {
                // Cleared so a reused row does not show the previous item's name.
                nameTextView.setText("");
            }
            if (TextUtils.isEmpty(item.getLang())==false) {
                langImageView.setVisibility(View.VISIBLE);
                // Language codes kr, jp, en and cn each get a flag; any other value, or an empty
                // one, hides the image.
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
            // A new listener is set on each bind so that a reused row opens the URL of the item it
            // now shows.
            convertView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    WebActivity_.intent(getActivity()).url(item.getUrl()).start();
                }

            }
            );
            return convertView;
        }

        protected View getFooterView() {
            // Read from the fragment each time, so it returns the footer built by the latest
            // updateHeaderAndFooter.
            return fragment.wikiFooterView;
        }

    }
}
