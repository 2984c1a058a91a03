// The backend replacement (a stand-in for the app's server): accounts, sessions, profiles, follows.
package kr.cysavik.photoping.backend;

import static kr.cysavik.photoping.backend.Shapes.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Sign-up, login (email or a social token), links to Facebook, Twitter and Weibo, the session
 * cookie, the own account and profile, favourites, device tokens and alarm flags, users and
 * follows. Social tokens are not checked with the networks: a token stands for a stable social id
 * derived from it (for Facebook the same one the Facebook SDK stand-in gives).
 */
final class AccountApi {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    /** A social account a token stands for. */
    static final class SocialAccount {
        String provider;
        String id;
        String name;
        String email;
        String photoUrl;
    }

    private final State s;
    private final Shapes sh;
    private final Twitter twitter;

    AccountApi(State state, Shapes shapes, Twitter twitter) {
        this.s = state;
        this.sh = shapes;
        this.twitter = twitter;
    }

    void register(Router r) {
        r.add("GET", "/me/", (q, id) -> Reply.json(obj("account", sh.account(s.requireUser(q)))));
        r.add("GET", "/auth/checknickname/", (q, id) -> {
            checkNickname(q.text("nickname"), s.sessionUser(q));
            return Reply.json(obj("nickname", q.text("nickname")));
        });
        r.add("GET", "/auth/checkemail/", (q, id) -> {
            checkEmail(q.text("email"), s.sessionUser(q));
            return Reply.json(obj("email", q.text("email")));
        });
        r.add("POST", "/auth/join/", (q, id) -> joinViaEmail(q));
        r.add("POST", "/auth/join/facebook/", (q, id) -> joinViaSocial(q, "facebook"));
        r.add("POST", "/auth/join/twitter/", (q, id) -> joinViaSocial(q, "twitter"));
        r.add("POST", "/auth/join/weibo/", (q, id) -> joinViaSocial(q, "weibo"));
        r.add("POST", "/auth/login/", (q, id) -> loginViaEmail(q));
        r.add("POST", "/auth/login/facebook/", (q, id) -> loginViaSocial(q, "facebook"));
        r.add("POST", "/auth/login/twitter/", (q, id) -> loginViaSocial(q, "twitter"));
        r.add("POST", "/auth/login/weibo/", (q, id) -> loginViaSocial(q, "weibo"));
        r.add("POST", "/auth/link/facebook/", (q, id) -> link(q, "facebook"));
        r.add("POST", "/auth/link/twitter/", (q, id) -> link(q, "twitter"));
        r.add("POST", "/auth/link/weibo/", (q, id) -> link(q, "weibo"));
        r.add("GET", "/auth/unlinkfacebook/", (q, id) -> unlink(q, "facebook"));
        r.add("GET", "/auth/unlinktwitter/", (q, id) -> unlink(q, "twitter"));
        r.add("GET", "/auth/unlinkweibo/", (q, id) -> unlink(q, "weibo"));
        r.add("POST", "/me/password/", (q, id) -> setPassword(q));
        r.add("GET", "/auth/logout/", (q, id) -> logout(q));
        r.add("GET", "/auth/resetpassword/", (q, id) -> resetPassword(q));
        r.add("GET", "/auth/resetpassword/confirm/", (q, id) -> confirmReset(q));
        r.add("GET", "/me/requestverifyemail/", (q, id) -> requestVerifyEmail(q));
        r.add("GET", "/me/checkemailverified/", (q, id) -> Reply.json(obj("emailVerified", s.requireUser(q).emailVerified)));
        r.add("GET", "/auth/verifyemail/", (q, id) -> verifyEmail(q));
        r.add("POST", "/me/set/", (q, id) -> updateProfile(q));
        r.add("POST", "/me/setcoverphoto/", (q, id) -> updateCoverPhoto(q));
        r.add("POST", "/auth/device/", (q, id) -> updateDevice(q));
        r.add("GET", "/me/alarmflag/", (q, id) -> Reply.json(obj("flag", s.requireUser(q).alarmFlag)));
        r.add("POST", "/me/alarmflag/", (q, id) -> setAlarmFlag(q));
        r.add("POST", "/me/favorites/groups/", (q, id) -> setFavorites(q, false));
        r.add("POST", "/me/favorites/members/", (q, id) -> setFavorites(q, true));
        r.add("GET", "/users/follows/", (q, id) -> checkFollows(q));
        r.add("POST", "/users/follows/", (q, id) -> bulkFollow(q));
        r.add("GET", "/users/{}/", (q, id) -> {
            State.User user = s.user(id[0]);
            return Reply.json(obj("user", sh.user(user), "userDetail", sh.userDetail(user, s.sessionUser(q))));
        });
        r.add("GET", "/users/{}/likeitems/", (q, id) -> likedItems(q, id[0]));
        r.add("GET", "/users/{}/followees/", (q, id) -> followList(q, id[0], true));
        r.add("GET", "/users/{}/followers/", (q, id) -> followList(q, id[0], false));
        r.add("POST", "/users/{}/follow/", (q, id) -> follow(q, id[0], true));
        r.add("DELETE", "/users/{}/follow/", (q, id) -> follow(q, id[0], false));
        r.add("GET", "/dev/outbox/", (q, id) -> outbox(q));
        r.add("GET", "/dev/devices/", (q, id) -> devices(q));
    }

    // ---- checks -------------------------------------------------------------------------------

    private void checkNickname(String nickname, State.User self) {
        if (nickname == null) {
            throw ApiException.badRequest("Please enter a nickname.");
        }
        if (nickname.length() > s.rules.nicknameMaxLength) {
            throw ApiException.badRequest("A nickname can have at most " + s.rules.nicknameMaxLength + " characters.");
        }
        State.User owner = s.userByNickname(nickname);
        if (owner != null && owner != self) {
            throw new ApiException(409, "This nickname is already taken.");
        }
    }

    private void checkEmail(String email, State.User self) {
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw ApiException.badRequest("Please enter a valid email address.");
        }
        State.User owner = s.userByEmail(email);
        if (owner != null && owner != self) {
            throw new ApiException(409, "This email address is already registered.");
        }
    }

    private void checkPassword(String password) {
        if (password == null || password.trim().length() < s.rules.passwordMinLength) {
            throw ApiException.badRequest("A password needs at least " + s.rules.passwordMinLength + " characters.");
        }
    }

    // ---- sign-up and login --------------------------------------------------------------------

    private State.User newUser(Request q) {
        String email = q.text("email");
        String nickname = q.text("nickname");
        checkNickname(nickname, null);
        checkEmail(email, null);
        State.User user = new State.User();
        user.email = email;
        user.nickname = nickname;
        user.heartPoint = s.rules.signupHeartPoint;
        user.alarmFlag = s.rules.defaultAlarmFlag;
        user.joined = new Date();
        Request.Upload photo = q.files.get("photo");
        if (photo != null) {
            user.photo = s.upload(photo, "user");
        }
        return user;
    }

    private Reply signedIn(Request q, State.User user) {
        registerDevice(q, user);
        String token = s.newSession(user);
        return Reply.json(obj("account", sh.account(user))).sessionCookie(token);
    }

    private Reply joinViaEmail(Request q) {
        String password = q.str("password");
        checkPassword(password);
        State.User user = newUser(q);
        user.id = s.nextId("user");
        s.setPassword(user, password);
        s.users.put(user.id, user);
        sendVerification(user);
        return signedIn(q, user);
    }

    private Reply joinViaSocial(Request q, String provider) {
        SocialAccount social = socialAccount(q, provider);
        State.User linked = linkedUser(provider, social.id);
        if (linked != null) {
            throw ApiException.badRequest("This " + label(provider) + " account has already joined. Please log in.");
        }
        State.User user = newUser(q);
        user.id = s.nextId("user");
        setSocial(user, social);
        user.emailVerified = social.email != null && social.email.equalsIgnoreCase(user.email);
        s.users.put(user.id, user);
        if (!user.emailVerified) {
            sendVerification(user);
        }
        return signedIn(q, user);
    }

    private Reply loginViaEmail(Request q) {
        String email = q.text("email");
        String password = q.str("password");
        if (email == null || password == null) {
            throw ApiException.badRequest("Please enter your email and password.");
        }
        State.User user = s.userByEmail(email);
        if (user == null || !State.checkPassword(user, password)) {
            throw ApiException.badRequest("The email or the password is wrong.");
        }
        return signedIn(q, user);
    }

    private Reply loginViaSocial(Request q, String provider) {
        SocialAccount social = socialAccount(q, provider);
        State.User user = linkedUser(provider, social.id);
        if (user == null) {
            throw ApiException.badRequest("No account is linked to this " + label(provider) + " account yet.")
                    .with("socialAccountInfo", obj("email", social.email, "nickname", social.name, "photoUrl", social.photoUrl));
        }
        setSocial(user, social);
        return signedIn(q, user);
    }

    /** The link replies are the account object itself (the clients' link methods return Account). */
    private Reply link(Request q, String provider) {
        State.User user = s.requireUser(q);
        SocialAccount social = socialAccount(q, provider);
        State.User linked = linkedUser(provider, social.id);
        if (linked != null && linked != user) {
            throw ApiException.badRequest("This " + label(provider) + " account is linked to another user.");
        }
        setSocial(user, social);
        return Reply.json(sh.account(user)).sessionCookie(q.cookie("sessionid"));
    }

    private Reply unlink(Request q, String provider) {
        State.User user = s.requireUser(q);
        if (socialId(user, provider) == null) {
            throw ApiException.badRequest("Your account is not linked to " + label(provider) + ".");
        }
        int others = 0;
        for (String other : new String[]{"facebook", "twitter", "weibo"}) {
            if (!other.equals(provider) && socialId(user, other) != null) {
                others++;
            }
        }
        if (user.passwordHash == null && others == 0) {
            throw ApiException.badRequest("Please set a password before you unlink your last sign-in.");
        }
        SocialAccount none = new SocialAccount();
        none.provider = provider;
        setSocial(user, none);
        return Reply.json(obj("account", sh.account(user)));
    }

    private Reply setPassword(Request q) {
        State.User user = s.requireUser(q);
        String newPassword = q.str("newpw");
        checkPassword(newPassword);
        if (user.passwordHash != null && !State.checkPassword(user, q.str("prevpw"))) {
            throw ApiException.badRequest("The current password is wrong.");
        }
        s.setPassword(user, newPassword);
        return Reply.json(obj("account", sh.account(user)));
    }

    private Reply logout(Request q) {
        State.User user = s.requireUser(q);
        s.sessions.remove(q.cookie("sessionid"));
        String token = q.str("devicetoken");
        if (token != null && s.devices.containsKey(token) && s.devices.get(token).userId == user.id) {
            s.devices.remove(token);
        }
        return Reply.json(obj("user", sh.user(user)));
    }

    private Reply resetPassword(Request q) {
        String email = q.text("email");
        State.User user = email == null ? null : s.userByEmail(email);
        if (user == null) {
            throw ApiException.badRequest("No account uses this email address.");
        }
        String code = s.randomHex(16);
        s.verifyCodes.put("reset:" + code, user.id);
        s.mail(user, "Reset your password", "Open the link to get a new password.",
                State.WEB_URL.replace("/web/", "/auth/resetpassword/confirm/") + "?code=" + code);
        return Reply.json(obj("email", user.email));
    }

    private Reply confirmReset(Request q) {
        Long userId = s.verifyCodes.remove("reset:" + q.str("code"));
        if (userId == null) {
            return Reply.html("Password", "<p>This link is not valid any more.</p>");
        }
        State.User user = s.users.get(userId);
        String password = s.randomHex(5);
        s.setPassword(user, password);
        return Reply.html("Password", "<p>The new password of " + Html.escape(user.email) + " is <b>" + password
                + "</b>. You can change it in the settings.</p>");
    }

    private void sendVerification(State.User user) {
        String code = s.randomHex(16);
        s.verifyCodes.put("verify:" + code, user.id);
        user.emailVerifySentTime = new Date();
        s.mail(user, "Verify your email address", "Open the link to verify your email address.",
                State.WEB_URL.replace("/web/", "/auth/verifyemail/") + "?code=" + code);
    }

    private Reply requestVerifyEmail(Request q) {
        State.User user = s.requireUser(q);
        if (user.emailVerified) {
            throw ApiException.badRequest("Your email address is already verified.");
        }
        sendVerification(user);
        return Reply.json(obj("account", sh.account(user)));
    }

    private Reply verifyEmail(Request q) {
        Long userId = s.verifyCodes.remove("verify:" + q.str("code"));
        if (userId == null) {
            return Reply.html("Email", "<p>This link is not valid any more.</p>");
        }
        State.User user = s.users.get(userId);
        user.emailVerified = true;
        return Reply.html("Email", "<p>" + Html.escape(user.email) + " is verified.</p>");
    }

    // ---- social accounts ----------------------------------------------------------------------

    private static String label(String provider) {
        return provider.equals("facebook") ? "Facebook" : provider.equals("twitter") ? "Twitter" : "Weibo";
    }

    SocialAccount socialAccount(Request q, String provider) {
        String token = q.str("accesstoken");
        if (token == null) {
            throw ApiException.badRequest("The " + label(provider) + " sign-in did not give a token.");
        }
        SocialAccount social = new SocialAccount();
        social.provider = provider;
        if (provider.equals("facebook")) {
            long n = UUID.nameUUIDFromBytes(token.getBytes(Reply.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
            social.id = String.valueOf(100000000000000L + n % 900000000000000L);
            social.name = "Facebook User " + social.id.substring(social.id.length() - 4);
            social.email = "fb" + social.id + "@facebook.example";
        } else if (provider.equals("twitter")) {
            String[] known = twitter.accessTokenUser(token);
            if (known != null) {
                social.id = known[0];
                social.name = known[1];
            } else {
                social.id = token.matches("^\\d+-.*") ? token.substring(0, token.indexOf('-')) : derivedId(token);
                social.name = "tw" + social.id.substring(Math.max(0, social.id.length() - 6));
            }
        } else {
            String uid = q.str("uid");
            social.id = uid != null ? uid : derivedId(token);
            social.name = "Weibo User " + social.id.substring(Math.max(0, social.id.length() - 4));
        }
        String name = "social-" + provider + "-" + social.id + ".png";
        if (!s.files.containsKey(name)) {
            s.picture(name, Images.colorOf(provider + social.id), 320, 320);
        }
        social.photoUrl = State.FILES_URL + name;
        return social;
    }

    private static String derivedId(String token) {
        long n = UUID.nameUUIDFromBytes(token.getBytes(Reply.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
        return String.valueOf(1000000000L + n % 9000000000L);
    }

    private static String socialId(State.User user, String provider) {
        return provider.equals("facebook") ? user.facebookId : provider.equals("twitter") ? user.twitterId : user.weiboId;
    }

    private State.User linkedUser(String provider, String socialId) {
        for (State.User user : s.users.values()) {
            if (socialId.equals(socialId(user, provider))) {
                return user;
            }
        }
        return null;
    }

    private static void setSocial(State.User user, SocialAccount social) {
        if (social.provider.equals("facebook")) {
            user.facebookId = social.id;
            user.facebookName = social.name;
        } else if (social.provider.equals("twitter")) {
            user.twitterId = social.id;
            user.twitterName = social.name;
        } else {
            user.weiboId = social.id;
            user.weiboName = social.name;
        }
    }

    // ---- own account --------------------------------------------------------------------------

    private Reply updateProfile(Request q) {
        State.User user = s.requireUser(q);
        String nickname = q.text("nickname");
        if (q.params.containsKey("nickname")) {
            checkNickname(nickname, user);
        }
        String desc = q.params.get("desc");
        if (desc != null && desc.length() > s.rules.textMaxLength) {
            throw ApiException.badRequest("The introduction is too long.");
        }
        if (nickname != null) {
            user.nickname = nickname;
        }
        if (desc != null) {
            user.desc = desc.trim();
        }
        if ("yes".equals(q.str("photodelete"))) {
            user.photo = null;
        }
        Request.Upload photo = q.files.get("photo");
        if (photo != null) {
            user.photo = s.upload(photo, "user");
        }
        return Reply.json(obj("user", sh.user(user), "userDetail", sh.userDetail(user, user), "account", sh.account(user)));
    }

    private Reply updateCoverPhoto(Request q) {
        State.User user = s.requireUser(q);
        Request.Upload photo = q.files.get("photo");
        if (photo != null) {
            user.cover = s.upload(photo, "cover");
        } else if ("yes".equals(q.str("photodelete"))) {
            user.cover = null;
        } else {
            throw ApiException.badRequest("Please choose a cover photo.");
        }
        return Reply.json(obj("user", sh.user(user), "userDetail", sh.userDetail(user, user)));
    }

    private void registerDevice(Request q, State.User user) {
        String token = q.str("devicetoken");
        if (token == null) {
            return;
        }
        String old = q.str("deletetoken");
        if (old != null) {
            s.devices.remove(old);
        }
        State.Device device = new State.Device();
        device.token = token;
        device.userId = user == null ? 0 : user.id;
        device.version = q.str("deviceversion");
        device.type = q.str("devicetype");
        device.ln = q.str("ln");
        device.time = new Date();
        s.devices.put(token, device);
    }

    private Reply updateDevice(Request q) {
        if (q.str("devicetoken") == null) {
            throw ApiException.badRequest("The device token is missing.");
        }
        State.User user = s.sessionUser(q);
        registerDevice(q, user);
        return Reply.json(obj("flag", user == null ? null : user.alarmFlag));
    }

    private Reply setAlarmFlag(Request q) {
        State.User user = s.requireUser(q);
        long flag = q.longParam("flag", -1);
        if (flag < 0 || flag > 255) {
            throw ApiException.badRequest("The alarm flag must be a number from 0 to 255.");
        }
        user.alarmFlag = (int) flag;
        return Reply.json(obj("flag", user.alarmFlag));
    }

    private Reply setFavorites(Request q, boolean members) {
        State.User user = s.requireUser(q);
        List<Long> ids = new ArrayList<Long>(new LinkedHashSet<Long>(q.ids(members ? "memberids" : "groupids")));
        for (Long favoriteId : ids) {
            if (members ? !s.members.containsKey(favoriteId) : !s.groups.containsKey(favoriteId)) {
                throw ApiException.badRequest("There is no " + (members ? "member" : "group") + " with the id " + favoriteId + ".");
            }
        }
        Set<Long> birthdays = members ? user.memberBirthdayIds : user.groupBirthdayIds;
        if (q.params.containsKey("birthdayids")) {
            birthdays.clear();
            birthdays.addAll(q.ids("birthdayids"));
        }
        birthdays.retainAll(new HashSet<Long>(ids));
        List<Long> favorites = members ? user.favoriteMemberIds : user.favoriteGroupIds;
        favorites.clear();
        favorites.addAll(ids);
        return Reply.json(obj("account", sh.account(user)));
    }

    // ---- users and follows --------------------------------------------------------------------

    private Reply likedItems(Request q, long userId) {
        final State.User user = s.user(userId);
        long groupId = q.longParam("groupid", 0);
        List<State.Item> liked = new ArrayList<State.Item>();
        for (State.Item item : s.items.values()) {
            if (item.likes.containsKey(user.id) && (groupId == 0 || item.groupId == groupId)) {
                liked.add(item);
            }
        }
        Collections.sort(liked, new Comparator<State.Item>() {
            @Override
            public int compare(State.Item a, State.Item b) {
                return b.likes.get(user.id).compareTo(a.likes.get(user.id));
            }
        });
        Page<State.Item> page = Page.of(liked, item -> item.id, q, s.rules.pageSize);
        return Reply.json(page.into(obj("items", sh.items(page.rows))));
    }

    private Reply followList(Request q, long userId, boolean followees) {
        State.User user = s.user(userId);
        List<Long> ids;
        if (followees) {
            ids = new ArrayList<Long>(s.followeesOf(user.id));
            Collections.reverse(ids);
        } else {
            final long target = user.id;
            ids = s.followersOf(user.id);
            Collections.sort(ids, new Comparator<Long>() {
                @Override
                public int compare(Long a, Long b) {
                    return s.follows.get(b).get(target).compareTo(s.follows.get(a).get(target));
                }
            });
        }
        Page<Long> page = Page.of(ids, id -> id, q, s.rules.pageSize);
        List<Object> users = new ArrayList<Object>();
        for (Long id : page.rows) {
            users.add(sh.user(id));
        }
        return Reply.json(page.into(obj("users", users)));
    }

    private Reply checkFollows(Request q) {
        State.User viewer = s.sessionUser(q);
        List<Object> follows = new ArrayList<Object>();
        for (Long userId : q.ids("userids")) {
            follows.add(Shapes.follow(viewer != null && s.isFollowing(viewer.id, userId)));
        }
        return Reply.json(obj("follows", follows));
    }

    private Reply bulkFollow(Request q) {
        State.User viewer = s.requireUser(q);
        List<Long> ids = q.ids("userids");
        for (Long userId : ids) {
            s.user(userId);
        }
        List<Object> follows = new ArrayList<Object>();
        for (Long userId : ids) {
            if (userId != viewer.id) {
                startFollowing(viewer, userId);
            }
            follows.add(Shapes.follow(s.isFollowing(viewer.id, userId)));
        }
        return Reply.json(obj("follows", follows));
    }

    private Reply follow(Request q, long userId, boolean follow) {
        State.User viewer = s.requireUser(q);
        s.user(userId);
        if (userId == viewer.id) {
            throw ApiException.badRequest("You cannot follow yourself.");
        }
        if (follow) {
            startFollowing(viewer, userId);
        } else if (s.follows.containsKey(viewer.id)) {
            s.follows.get(viewer.id).remove(userId);
        }
        List<Object> follows = new ArrayList<Object>();
        follows.add(Shapes.follow(s.isFollowing(viewer.id, userId)));
        return Reply.json(obj("follows", follows));
    }

    private void startFollowing(State.User viewer, long userId) {
        if (s.isFollowing(viewer.id, userId)) {
            return;
        }
        s.follow(viewer.id, userId, new Date());
        State.Feed feed = s.feed(3, viewer.id, userId, "started following you.", 0);
        feed.photos.add(viewer.photo);
        feed.uris.add("kactorphotoping://user/" + viewer.id);
    }

    /** The devices registered for push, for a person testing by hand: /dev/devices/?token=. */
    private Reply devices(Request q) {
        String token = q.str("token");
        List<Object> devices = new ArrayList<Object>();
        for (State.Device device : s.devices.values()) {
            if (token == null || device.token.equals(token)) {
                devices.add(obj("token", device.token, "userId", device.userId, "version", device.version,
                        "type", device.type, "ln", device.ln, "time", Shapes.date(device.time)));
            }
        }
        return Reply.json(obj("devices", devices));
    }

    /** The mails the server "sent", for a person testing by hand: /dev/outbox/?email=. */
    private Reply outbox(Request q) {
        String email = q.text("email");
        List<Object> mails = new ArrayList<Object>();
        for (State.Mail mail : s.outbox) {
            if (email == null || mail.to.equalsIgnoreCase(email)) {
                Map<String, Object> json = obj("id", mail.id, "to", mail.to, "subject", mail.subject,
                        "body", mail.body, "link", mail.link, "time", Shapes.date(mail.time));
                mails.add(json);
            }
        }
        return Reply.json(obj("mails", mails));
    }
}
