/*
 * Turns a URL into a screen. dispatch splits off any query string, matches a scheme, a host and an
 * optional path segment, and takes the id from the query string or from that segment. In-app
 * schemes choose a fragment by host and push it onto the tab on top of the FragmentStackManager's
 * global stack, while http schemes open the web activity. Item and social links first fetch their
 * object through a REST client on a background thread, then push the fragment from the UI thread;
 * the other types push at once on the calling thread.
 */
package kr.cysavik.photoping.android.util;

import android.content.Context;
import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.cysavik.photoping.android.CentralRepository;
import kr.cysavik.photoping.android.CentralRepository_;
import kr.cysavik.photoping.android.model.Response;
import kr.cysavik.photoping.android.module.chatnote.ChatAndMessageRestClient;
import kr.cysavik.photoping.android.module.chatnote.ChatFragment;
import kr.cysavik.photoping.android.module.chatnote.ChatFragment_;
import kr.cysavik.photoping.android.module.chatnote.MessageListFragment;
import kr.cysavik.photoping.android.module.chatnote.MessageListFragment_;
import kr.cysavik.photoping.android.module.feed.FeedFragment;
import kr.cysavik.photoping.android.module.feed.FeedFragment_;
import kr.cysavik.photoping.android.module.idol.IdolFragment;
import kr.cysavik.photoping.android.module.idol.IdolFragment_;
import kr.cysavik.photoping.android.module.media.IdolMediaFragment;
import kr.cysavik.photoping.android.module.media.IdolMediaFragment_;
import kr.cysavik.photoping.android.module.media.IdolMediaRestClient;
import kr.cysavik.photoping.android.module.profile.ProfileFragment;
import kr.cysavik.photoping.android.module.profile.ProfileFragment_;
import kr.cysavik.photoping.android.module.profile.ProfileRestClient;
import kr.cysavik.photoping.android.module.social.IdolSocialFragment;
import kr.cysavik.photoping.android.module.social.IdolSocialFragment_;
import kr.cysavik.photoping.android.module.social.SocialRestClient;
import kr.cysavik.photoping.android.module.web.WebActivity_;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;

@EBean(scope = EBean.Scope.Singleton)
public class PhotopingDispatchUtil {

    private static final String QUERY_STRING_SEPERATOR = "?";

    private static final String ESCAPED_QUERY_STRING_SEPERATOR = "\\?";

    /**
     * Set by init and used by the web branch of dispatch to start the activity, so init must run
     * before a web link is dispatched.
     */
    Context context;

    @RestService
    ChatAndMessageRestClient chatAndMessageRestClient;

    @RestService
    ProfileRestClient profileRestClient;

    @RestService
    IdolMediaRestClient idolMediaRestClient;

    @RestService
    SocialRestClient socialRestClient;

    /**
     * Stored by dispatch and read later by the UI-thread callbacks, so those callbacks push onto
     * the manager passed to the most recent dispatch.
     */
    FragmentStackManager fragmentStackManager;

    public void init(Context context) {
        this.context = context;
    }

    @Background
    void requestGetItem(long itemId) {
        // Nothing is shown when the response or its item is null.
        Response itemResponse = idolMediaRestClient.getItem(itemId);
        if (itemResponse != null && itemResponse.getItem() != null){
            dispatchIdolMediaFragment(itemResponse);
        }

    }

    @UiThread
    void dispatchIdolMediaFragment(Response itemResponse) {
        IdolMediaFragment fragment = IdolMediaFragment_.builder().item(itemResponse.getItem()).build();
        fragmentStackManager.linkToCurrentStack(fragment);
    }

    @Background
    void requestGetSocial(long socialId) {
        Response socialResponse = socialRestClient.getSocial(socialId);
        if (socialResponse != null && socialResponse.getSocial() != null)
            dispatchIdolSocialFragment(socialResponse);
    }

    @UiThread
    void dispatchIdolSocialFragment(Response socialResponse) {
        IdolSocialFragment fragment = IdolSocialFragment_.builder().social(socialResponse.getSocial()).build();
        fragmentStackManager.linkToCurrentStack(fragment);
    }

    public void dispatch(FragmentStackManager fragmentStackManager, String url) {
        this.fragmentStackManager = fragmentStackManager;

        String[] split = null;
        Long id = 0L;
        String path = url;
        if (url.contains(QUERY_STRING_SEPERATOR)) {
            // split takes a regex, in which ? is a quantifier, hence the escaped separator.
            split = url.split(ESCAPED_QUERY_STRING_SEPERATOR);
            path = split[0];
        }

        Matcher m = Pattern.compile("(\\w+)://(\\w+)/?(\\w+)?").matcher(path);

        if (!m.find() || m.groupCount() == 0)
            return;

        String category = m.group(1);
        String type = m.group(2);

        // the id comes from the query string, or else from the last path segment
        String idStr = null;
        if (split != null && split.length > 1)
            idStr = split[1];
        else if (m.groupCount() == 3)
            idStr = m.group(3);

        if (idStr != null) {
            try {
                id = Long.parseLong(idStr);
            } catch (NumberFormatException e) {
            }
        }

        // A type that matches none of these branches does nothing.
        if (isInApp(category)) {
            if ("item".equals(type))
                requestGetItem(id);
            else if ("social".equals(type))
                requestGetSocial(id);
            else if ("talk".equals(type)){
                ChatFragment fragment = ChatFragment_.builder().contentId(id).build();
                fragmentStackManager.linkToCurrentStack(fragment);
            }
            else if ("user".equals(type)){
                ProfileFragment fragment = ProfileFragment_.builder().userId(id).build();
                fragmentStackManager.linkToCurrentStack(fragment);
            }
            else if ("message".equals(type)){
                MessageListFragment fragment = MessageListFragment_.builder().build();
                fragmentStackManager.linkToCurrentStack(fragment);
            }
            else if ("member".equals(type)) {
                // For member and group links, the idol is looked up in the CentralRepository by
                // id.
                CentralRepository repository = CentralRepository_.getInstance_(CentralRepository.context);
                IdolFragment fragment = IdolFragment_.builder().idol(repository.getIdolMemberById(id)).build();
                fragmentStackManager.linkToCurrentStack(fragment);
            } else if ("group".equals(type)) {
                CentralRepository repository = CentralRepository_.getInstance_(CentralRepository.context);
                IdolFragment fragment = IdolFragment_.builder().idol(repository.getIdolGroupById(id)).build();
                fragmentStackManager.linkToCurrentStack(fragment);
            } else if ("feed".equals(type)) {
                FeedFragment fragment = FeedFragment_.builder().build();
                fragmentStackManager.linkToCurrentStack(fragment);
            }
        } else if (isWeb(category))
            // context is the application's, which starts an activity only as a new task
            WebActivity_.intent(context).url(url).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
    }

    /**
     * This is a prefix match, so any scheme beginning with these letters counts as in-app.
     */
    private boolean isInApp(String category) {
        return category.startsWith("kactorphotoping");
    }

    /**
     * Matches both http and https.
     */
    private boolean isWeb(String category) {
        return category.startsWith("http");
    }
}
