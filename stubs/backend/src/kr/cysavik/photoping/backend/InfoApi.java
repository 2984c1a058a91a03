// The backend replacement (a stand-in for the app's server): metadata, feeds, notices, shop, talk and chat.
package kr.cysavik.photoping.backend;

import static kr.cysavik.photoping.backend.Shapes.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The update check (metadata sections sent only when the client's version differs), feeds,
 * notices, megaphones, share logs, the shop, wiki links and posts, the talk boards, 1:1 messages
 * and blocks, and the small web pages that notices, items and links open.
 */
final class InfoApi {

    private final State s;
    private final Shapes sh;

    InfoApi(State state, Shapes shapes) {
        this.s = state;
        this.sh = shapes;
    }

    void register(Router r) {
        r.add("GET", "/infos/", (q, id) -> updateCheck(q));
        r.add("GET", "/feeds/", (q, id) -> feeds(q));
        r.add("GET", "/infos/notices/", (q, id) -> notices(q));
        r.add("GET", "/infos/megaphone/", (q, id) -> Reply.json(megaphones(q.str("next"), q.count(20))));
        r.add("POST", "/infos/megaphone/", (q, id) -> postMegaphone(q));
        r.add("POST", "/infos/log/", (q, id) -> postLog(q));
        r.add("GET", "/products/", (q, id) -> products(q));
        r.add("POST", "/products/{}/buy/", (q, id) -> buy(q, id[0]));
        r.add("GET", "/infos/links/", (q, id) -> links(q));
        r.add("POST", "/infos/wikis/", (q, id) -> postWiki(q));
        r.add("GET", "/talks/", (q, id) -> talks(q));
        r.add("POST", "/talks/", (q, id) -> postTalk(q));
        r.add("GET", "/talks/likes/", (q, id) -> talkLikes(q));
        r.add("POST", "/talks/{}/like/", (q, id) -> likeTalk(q, id[0], true));
        r.add("DELETE", "/talks/{}/like/", (q, id) -> likeTalk(q, id[0], false));
        r.add("DELETE", "/talks/{}/", (q, id) -> deleteTalk(q, id[0]));
        r.add("POST", "/talks/{}/report/", (q, id) -> report(q, "talk", s.talk(id[0]).id));
        r.add("GET", "/me/chatlist/", (q, id) -> chatList(q));
        r.add("GET", "/users/{}/chats/", (q, id) -> chats(q, id[0]));
        r.add("POST", "/users/{}/chats/", (q, id) -> postChat(q, id[0]));
        r.add("DELETE", "/users/{}/chats/", (q, id) -> deleteChats(q, id[0]));
        r.add("POST", "/users/{}/blockchat/", (q, id) -> block(q, id[0], true));
        r.add("DELETE", "/users/{}/blockchat/", (q, id) -> block(q, id[0], false));
        r.add("POST", "/users/{}/report/", (q, id) -> report(q, "user", s.user(id[0]).id));
        r.add("GET", "/web/notices/{}/", (q, id) -> noticePage(q, id[0]));
        r.add("GET", "/web/items/{}/", (q, id) -> itemPage(id[0]));
        r.add("GET", "/web/idols/{}/", (q, id) -> idolPage(q, id[0], false));
        r.add("GET", "/web/members/{}/", (q, id) -> idolPage(q, id[0], true));
        r.add("GET", "/web/terms/", (q, id) -> Reply.html("Terms", "<h1>Terms of use</h1><p>"
                + Html.escape(s.seed.versions.get("terms")) + "</p>"));
    }

    // ---- update check -------------------------------------------------------------------------

    private Reply updateCheck(Request q) {
        Map<String, String> versions = s.seed.versions;
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        State.User viewer = s.sessionUser(q);
        if (!versions.get("idolGroup").equals(q.str("idolgroupver"))) {
            List<Object> groups = new ArrayList<Object>();
            for (State.Group group : s.groups.values()) {
                groups.add(sh.group(group));
            }
            reply.put("idolGroups", groups);
            reply.put("idolGroupVer", versions.get("idolGroup"));
        }
        if (!versions.get("idolMember").equals(q.str("idolmemberver"))) {
            List<Object> members = new ArrayList<Object>();
            for (State.Member member : s.members.values()) {
                members.add(sh.member(member));
            }
            reply.put("idolMembers", members);
            reply.put("idolMemberVer", versions.get("idolMember"));
        }
        if (!versions.get("idolGroupRank").equals(q.str("idolgrouprankver"))) {
            List<Object> ranks = new ArrayList<Object>();
            for (State.Rank rank : s.seed.ranks) {
                ranks.add(sh.rank(rank));
            }
            reply.put("idolGroupRanks", ranks);
            reply.put("idolGroupRankVer", versions.get("idolGroupRank"));
        }
        if (!versions.get("itemHot").equals(q.str("itemhotver"))) {
            List<Object> hots = new ArrayList<Object>();
            for (Long itemId : s.seed.itemHots) {
                State.Item item = s.items.get(itemId);
                if (item != null) {
                    hots.add(obj("item", sh.item(item), "score", s.score(item), "index", hots.size()));
                }
            }
            reply.put("itemHots", hots);
            reply.put("itemHotVer", versions.get("itemHot"));
        }
        if (!versions.get("searchInfo").equals(q.str("searchinfover"))) {
            List<Object> infos = new ArrayList<Object>();
            for (State.SearchInfo info : s.seed.searchInfos) {
                infos.add(sh.searchInfo(info));
            }
            reply.put("searchInfos", infos);
            reply.put("searchInfoVer", versions.get("searchInfo"));
        }
        reply.put("updateInfos", updateInfos());
        if (viewer != null) {
            List<Object> recommend = recommendations(viewer);
            if (!recommend.isEmpty()) {
                reply.put("recommendUsers", recommend);
            }
            reply.put("account", sh.account(viewer));
        }
        return Reply.json(reply);
    }

    /** The seed's update infos, plus the notice version and the newest vote and Howdy post. */
    private List<Object> updateInfos() {
        List<Object> infos = new ArrayList<Object>();
        for (State.UpdateInfo info : s.seed.updateInfos) {
            infos.add(sh.updateInfo(info));
        }
        long noticeVersion = 0;
        for (State.Notice notice : s.seed.notices) {
            noticeVersion = Math.max(noticeVersion, notice.id);
        }
        long recentVote = 0;
        for (Long voteId : s.votes.keySet()) {
            recentVote = Math.max(recentVote, voteId);
        }
        long recentHowdy = 0;
        for (State.Item item : s.items.values()) {
            if (item.groupId == s.rules.howdyGroupId) {
                recentHowdy = Math.max(recentHowdy, item.id);
            }
        }
        infos.add(sh.updateInfo(new State.UpdateInfo("noticeVersion", String.valueOf(noticeVersion))));
        infos.add(sh.updateInfo(new State.UpdateInfo("recentVoteGroupId", String.valueOf(recentVote))));
        infos.add(sh.updateInfo(new State.UpdateInfo("recentAnnyongItemId", String.valueOf(recentHowdy))));
        return infos;
    }

    /** Once per user who follows nobody yet: the users with the most followers. */
    private List<Object> recommendations(State.User viewer) {
        List<Object> list = new ArrayList<Object>();
        if (viewer.recommended || !s.followeesOf(viewer.id).isEmpty()) {
            return list;
        }
        List<State.User> candidates = new ArrayList<State.User>();
        for (State.User user : s.users.values()) {
            if (user.id != viewer.id) {
                candidates.add(user);
            }
        }
        final Map<Long, Integer> followers = new HashMap<Long, Integer>();
        for (State.User user : candidates) {
            followers.put(user.id, s.followersOf(user.id).size());
        }
        Collections.sort(candidates, new Comparator<State.User>() {
            @Override
            public int compare(State.User a, State.User b) {
                int byFollowers = followers.get(b.id) - followers.get(a.id);
                return byFollowers != 0 ? byFollowers : Long.compare(a.id, b.id);
            }
        });
        for (State.User user : candidates.subList(0, Math.min(10, candidates.size()))) {
            list.add(sh.user(user));
        }
        viewer.recommended = true;
        return list;
    }

    // ---- feeds, notices, megaphones, logs -----------------------------------------------------

    private Reply feeds(Request q) {
        State.User user = s.requireUser(q);
        boolean follow = "follow".equals(q.str("type"));
        Set<Long> followees = s.followeesOf(user.id);
        List<State.Feed> list = new ArrayList<State.Feed>();
        for (State.Feed feed : s.feeds) {
            if (follow ? feed.feederId != 0 && followees.contains(feed.feederId) : feed.recipientId == user.id) {
                list.add(feed);
            }
        }
        Collections.reverse(list);
        if (!list.isEmpty()) {
            if (follow) {
                user.followFeedReadId = Math.max(user.followFeedReadId, list.get(0).id);
            } else {
                user.myFeedReadId = Math.max(user.myFeedReadId, list.get(0).id);
            }
        }
        Page<State.Feed> page = Page.of(list, feed -> feed.id, q, s.rules.pageSize);
        List<Object> feeds = new ArrayList<Object>();
        for (State.Feed feed : page.rows) {
            feeds.add(sh.feed(feed));
        }
        return Reply.json(page.into(obj("feeds", feeds)));
    }

    private Reply notices(Request q) {
        List<State.Notice> list = new ArrayList<State.Notice>(s.seed.notices);
        Collections.sort(list, new Comparator<State.Notice>() {
            @Override
            public int compare(State.Notice a, State.Notice b) {
                return b.postTime.compareTo(a.postTime);
            }
        });
        Page<State.Notice> page = Page.of(list, notice -> notice.id, q, s.rules.pageSize);
        List<Object> notices = new ArrayList<Object>();
        for (State.Notice notice : page.rows) {
            notices.add(sh.notice(notice, q.language()));
        }
        return Reply.json(page.into(obj("notices", notices)));
    }

    /** The newest megaphones first. */
    private Map<String, Object> megaphones(String cursor, int count) {
        List<State.Megaphone> list = new ArrayList<State.Megaphone>(s.megaphones);
        Collections.reverse(list);
        Page<State.Megaphone> page = Page.of(list, megaphone -> megaphone.id, cursor, count);
        List<Object> megaphones = new ArrayList<Object>();
        for (State.Megaphone megaphone : page.rows) {
            megaphones.add(sh.megaphone(megaphone));
        }
        return page.into(obj("megaphones", megaphones));
    }

    private Reply postMegaphone(Request q) {
        State.User user = s.requireUser(q);
        String type = q.str("type");
        Integer count = type == null ? null : user.megaphone.get(type);
        if (count == null || count <= 0) {
            throw ApiException.badRequest("You have no megaphone of this kind. Get one in the shop.");
        }
        String text = q.text("text");
        if (text == null) {
            throw ApiException.badRequest("Please write a message.");
        }
        if (text.length() > s.rules.megaphoneMaxLength) {
            throw ApiException.badRequest("A megaphone message can have at most " + s.rules.megaphoneMaxLength + " characters.");
        }
        user.megaphone.put(type, count - 1);
        State.Megaphone megaphone = new State.Megaphone();
        megaphone.id = s.nextId("megaphone");
        megaphone.ownerId = user.id;
        megaphone.text = text;
        megaphone.type = type;
        megaphone.createTime = new Date();
        s.megaphones.add(megaphone);
        Map<String, Object> reply = megaphones(null, 20);
        reply.put("account", sh.account(user));
        return Reply.json(reply);
    }

    private Reply postLog(Request q) {
        String type = q.str("type");
        if (type == null) {
            throw ApiException.badRequest("The log type is missing.");
        }
        State.User user = s.sessionUser(q);
        State.ShareLog log = new State.ShareLog();
        log.userId = user == null ? 0 : user.id;
        log.type = type;
        log.time = new Date();
        s.shareLogs.add(log);
        int count = 0;
        for (State.ShareLog each : s.shareLogs) {
            if (each.type.equals(type)) {
                count++;
            }
        }
        return Reply.json(obj("totalItemCount", count));
    }

    // ---- shop ---------------------------------------------------------------------------------

    private Reply products(Request q) {
        String type = q.str("type");
        List<State.Product> list = new ArrayList<State.Product>();
        if ("all".equals(type)) {
            list.addAll(s.products.values());
        } else if ("popular".equals(type)) {
            for (State.Product product : s.products.values()) {
                if (product.popular || product.sold > 0) {
                    list.add(product);
                }
            }
            Collections.sort(list, new Comparator<State.Product>() {
                @Override
                public int compare(State.Product a, State.Product b) {
                    return b.sold - a.sold;
                }
            });
        } else {
            throw ApiException.badRequest("The product list must be popular or all.");
        }
        Page<State.Product> page = Page.of(list, product -> product.id, q, s.rules.pageSize);
        List<Object> products = new ArrayList<Object>();
        for (State.Product product : page.rows) {
            products.add(sh.product(product));
        }
        List<Object> banners = new ArrayList<Object>();
        for (State.ShopBanner banner : s.seed.shopBanners) {
            State.Product product = s.products.get(banner.productId);
            banners.add(obj("id", banner.id, "photo", Shapes.photo(banner.photo), "product", product == null ? null : sh.product(product)));
        }
        return Reply.json(page.into(obj("products", products, "shopBanners", banners)));
    }

    private Reply buy(Request q, long productId) {
        State.User user = s.requireUser(q);
        State.Product product = s.products.get(productId);
        if (product == null) {
            throw ApiException.notFound("The product");
        }
        if (product.type == 2) {
            throw ApiException.badRequest("The premium item is sold through the store.");
        }
        if (user.heartPoint < product.price) {
            throw ApiException.badRequest("You do not have enough hearts: " + product.name + " costs " + product.price
                    + " and you have " + user.heartPoint + ".");
        }
        user.heartPoint -= product.price;
        product.sold++;
        if (product.megaphoneType != null) {
            Integer held = user.megaphone.get(product.megaphoneType);
            user.megaphone.put(product.megaphoneType, (held == null ? 0 : held) + product.megaphoneCount);
        }
        List<Object> bought = new ArrayList<Object>();
        bought.add(sh.product(product));
        return Reply.json(obj("account", sh.account(user), "user", sh.user(user), "products", bought));
    }

    // ---- wiki ---------------------------------------------------------------------------------

    private Reply links(Request q) {
        long groupId = q.longParam("groupid", 0);
        long memberId = q.longParam("memberid", 0);
        if (groupId == 0 && memberId == 0) {
            throw ApiException.badRequest("Please choose a group or a member.");
        }
        List<Object> links = new ArrayList<Object>();
        for (State.Link link : s.seed.links) {
            if (groupId != 0 ? link.groupId == groupId : link.memberId == memberId) {
                links.add(sh.link(link));
            }
        }
        return Reply.json(obj("links", links));
    }

    private Reply postWiki(Request q) {
        State.User user = s.requireUser(q);
        long contentId = q.longParam("contentid", 0);
        if (!s.isContentId(contentId)) {
            throw ApiException.badRequest("There is no idol page with the id " + contentId + ".");
        }
        String text = q.text("text");
        if (text == null) {
            throw ApiException.badRequest("Please write something.");
        }
        if (text.length() > s.rules.textMaxLength) {
            throw ApiException.badRequest("The text is too long.");
        }
        State.Wiki wiki = new State.Wiki();
        wiki.id = s.nextId("wiki");
        wiki.contentId = contentId;
        wiki.writerId = user.id;
        wiki.text = text;
        Request.Upload photo = q.files.get("photo");
        if (photo != null) {
            wiki.photo = s.upload(photo, "wiki");
        }
        wiki.createTime = new Date();
        s.wikis.put(wiki.id, wiki);
        return Reply.json(obj("recentWikiId", wiki.id));
    }

    // ---- talk boards --------------------------------------------------------------------------

    private long contentId(Request q) {
        long contentId = q.longParam("contentid", 0);
        if (!s.isContentId(contentId)) {
            throw ApiException.badRequest("There is no talk board with the id " + contentId + ".");
        }
        return contentId;
    }

    private Reply talks(Request q) {
        long contentId = contentId(q);
        List<State.Talk> list = new ArrayList<State.Talk>();
        for (State.Talk talk : s.talks.values()) {
            if (talk.contentId == contentId) {
                list.add(talk);
            }
        }
        Collections.reverse(list);
        Page<State.Talk> page = Page.of(list, talk -> talk.id, q, s.rules.pageSize);
        State.User viewer = s.sessionUser(q);
        List<Object> talks = new ArrayList<Object>();
        for (State.Talk talk : page.rows) {
            talks.add(sh.talk(talk, viewer));
        }
        return Reply.json(page.into(obj("talks", talks)));
    }

    private Reply postTalk(Request q) {
        State.User user = s.requireUser(q);
        State.Talk talk = new State.Talk();
        talk.contentId = contentId(q);
        talk.text = q.text("text");
        Request.Upload photo = q.files.get("photo");
        if (talk.text == null && photo == null) {
            throw ApiException.badRequest("Please write a message.");
        }
        if (talk.text != null && talk.text.length() > s.rules.textMaxLength) {
            throw ApiException.badRequest("The message is too long.");
        }
        talk.receiverId = q.longParam("receiverid", 0);
        if (talk.receiverId != 0) {
            s.user(talk.receiverId);
        }
        if (photo != null) {
            talk.photo = s.upload(photo, "talk");
        }
        talk.id = s.nextId("talk");
        talk.writerId = user.id;
        talk.sentTime = new Date();
        s.talks.put(talk.id, talk);
        if (talk.receiverId != 0 && talk.receiverId != user.id) {
            State.Feed feed = s.feed(2, user.id, talk.receiverId, "replied to you on a talk board.", 0);
            feed.data = talk.text;
            feed.uris.add("kactorphotoping://talk/" + talk.contentId);
        }
        List<Object> talks = new ArrayList<Object>();
        talks.add(sh.talk(talk, user));
        return Reply.json(obj("talks", talks));
    }

    private Reply talkLikes(Request q) {
        State.User viewer = s.sessionUser(q);
        List<Object> likes = new ArrayList<Object>();
        for (Long talkId : q.ids("targetids")) {
            State.Talk talk = s.talks.get(talkId);
            likes.add(Shapes.like(talkId, viewer != null && talk != null && talk.likes.containsKey(viewer.id)));
        }
        return Reply.json(obj("likes", likes));
    }

    private Reply likeTalk(Request q, long talkId, boolean like) {
        State.User user = s.requireUser(q);
        State.Talk talk = s.talk(talkId);
        if (like && !talk.likes.containsKey(user.id)) {
            talk.likes.put(user.id, new Date());
        } else if (!like) {
            talk.likes.remove(user.id);
        }
        return Reply.json(obj("like", Shapes.like(talkId, talk.likes.containsKey(user.id))));
    }

    private Reply deleteTalk(Request q, long talkId) {
        State.User user = s.requireUser(q);
        State.Talk talk = s.talk(talkId);
        if (talk.writerId != user.id) {
            throw ApiException.forbidden("Only the writer can delete this message.");
        }
        s.talks.remove(talk.id);
        return Reply.json(obj("recentTalkId", lastTalkId(talk.contentId)));
    }

    private long lastTalkId(long contentId) {
        long last = 0;
        for (State.Talk talk : s.talks.values()) {
            if (talk.contentId == contentId) {
                last = Math.max(last, talk.id);
            }
        }
        return last;
    }

    private Reply report(Request q, String kind, long targetId) {
        State.User user = s.requireUser(q);
        boolean known = false;
        int count = 0;
        for (State.Report report : s.reports) {
            if (report.kind.equals(kind) && report.targetId == targetId) {
                count++;
                known |= report.reporterId == user.id;
            }
        }
        if (!known) {
            State.Report report = new State.Report();
            report.kind = kind;
            report.targetId = targetId;
            report.reporterId = user.id;
            report.time = new Date();
            s.reports.add(report);
            count++;
        }
        return Reply.json(obj("totalItemCount", count));
    }

    // ---- 1:1 messages -------------------------------------------------------------------------

    private long cleared(long userId, long otherId) {
        Map<Long, Long> map = s.clearedChats.get(userId);
        Long id = map == null ? null : map.get(otherId);
        return id == null ? 0 : id;
    }

    private long read(long userId, long otherId) {
        Map<Long, Long> map = s.readChats.get(userId);
        Long id = map == null ? null : map.get(otherId);
        return id == null ? 0 : id;
    }

    private static void put(Map<Long, Map<Long, Long>> maps, long userId, long otherId, long value) {
        Map<Long, Long> map = maps.get(userId);
        if (map == null) {
            map = new HashMap<Long, Long>();
            maps.put(userId, map);
        }
        map.put(otherId, value);
    }

    /** The conversation of two users as the first sees it (without what they cleared), oldest first. */
    private List<State.Message> conversation(long userId, long otherId) {
        long cleared = cleared(userId, otherId);
        List<State.Message> list = new ArrayList<State.Message>();
        for (State.Message message : s.messages) {
            boolean between = (message.senderId == userId && message.receiverId == otherId)
                    || (message.senderId == otherId && message.receiverId == userId);
            if (between && message.id > cleared) {
                list.add(message);
            }
        }
        return list;
    }

    private Map<String, Object> chatListEntry(State.User user, long otherId) {
        List<State.Message> conversation = conversation(user.id, otherId);
        long read = read(user.id, otherId);
        int unread = 0;
        for (State.Message message : conversation) {
            if (message.senderId == otherId && message.id > read) {
                unread++;
            }
        }
        return obj("targetUser", sh.user(otherId),
                "lastChat", conversation.isEmpty() ? null : sh.message(conversation.get(conversation.size() - 1), user),
                "blocked", s.blocked(user.id, otherId), "newChatCount", unread);
    }

    private Reply chatList(Request q) {
        final State.User user = s.requireUser(q);
        final Map<Long, Long> lastIds = new LinkedHashMap<Long, Long>();
        for (State.Message message : s.messages) {
            long other = message.senderId == user.id ? message.receiverId : message.receiverId == user.id ? message.senderId : 0;
            if (other != 0 && message.id > cleared(user.id, other)) {
                lastIds.put(other, message.id);
            }
        }
        List<Long> others = new ArrayList<Long>(lastIds.keySet());
        Collections.sort(others, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                return Long.compare(lastIds.get(b), lastIds.get(a));
            }
        });
        List<Object> lists = new ArrayList<Object>();
        for (Long other : others) {
            lists.add(chatListEntry(user, other));
        }
        user.messageReadId = Math.max(user.messageReadId, s.latestMessageId(user));
        return Reply.json(obj("chatLists", lists));
    }

    private Reply chats(Request q, long otherId) {
        State.User user = s.requireUser(q);
        s.user(otherId);
        List<State.Message> conversation = conversation(user.id, otherId);
        List<Object> chats = new ArrayList<Object>();
        long last = read(user.id, otherId);
        for (State.Message message : conversation) {
            chats.add(sh.message(message, user));
            last = Math.max(last, message.id);
        }
        put(s.readChats, user.id, otherId, last);
        return Reply.json(obj("chats", chats));
    }

    private Reply postChat(Request q, long otherId) {
        State.User user = s.requireUser(q);
        s.user(otherId);
        if (otherId == user.id) {
            throw ApiException.badRequest("You cannot send a message to yourself.");
        }
        if (s.blocked(otherId, user.id) || s.blocked(user.id, otherId)) {
            throw ApiException.forbidden("Messages between you and this user are blocked.");
        }
        State.Message message = new State.Message();
        message.text = q.text("text");
        Request.Upload photo = q.files.get("photo");
        if (message.text == null && photo == null) {
            throw ApiException.badRequest("Please write a message.");
        }
        if (message.text != null && message.text.length() > s.rules.textMaxLength) {
            throw ApiException.badRequest("The message is too long.");
        }
        if (photo != null) {
            message.photo = s.upload(photo, "message");
        }
        message.id = s.nextId("message");
        message.senderId = user.id;
        message.receiverId = otherId;
        message.sentTime = new Date();
        s.messages.add(message);
        put(s.readChats, user.id, otherId, Math.max(read(user.id, otherId), message.id));
        List<Object> chats = new ArrayList<Object>();
        chats.add(sh.message(message, user));
        return Reply.json(obj("chats", chats));
    }

    private Reply deleteChats(Request q, long otherId) {
        State.User user = s.requireUser(q);
        s.user(otherId);
        long last = cleared(user.id, otherId);
        for (State.Message message : conversation(user.id, otherId)) {
            last = Math.max(last, message.id);
        }
        put(s.clearedChats, user.id, otherId, last);
        return Reply.json(obj("chats", new ArrayList<Object>()));
    }

    private Reply block(Request q, long otherId, boolean block) {
        State.User user = s.requireUser(q);
        s.user(otherId);
        if (otherId == user.id) {
            throw ApiException.badRequest("You cannot block yourself.");
        }
        if (block) {
            s.blocks.add(user.id + ">" + otherId);
        } else {
            s.blocks.remove(user.id + ">" + otherId);
        }
        List<Object> lists = new ArrayList<Object>();
        lists.add(chatListEntry(user, otherId));
        return Reply.json(obj("chatLists", lists));
    }

    // ---- web pages ----------------------------------------------------------------------------

    private Reply noticePage(Request q, long noticeId) {
        String lang = q.str("lang") == null ? q.language() : q.str("lang");
        for (State.Notice notice : s.seed.notices) {
            if (notice.id == noticeId) {
                Map<String, Object> json = sh.notice(notice, lang);
                String body = lang.equals("ko") ? notice.bodyKo : lang.equals("ja") ? notice.bodyJa
                        : lang.equals("zh") ? notice.bodyZh : notice.bodyEn;
                return Reply.html((String) json.get("title"), "<h1>" + Html.escape((String) json.get("title")) + "</h1><p>"
                        + Html.escape(json.get("postTime") + " GMT") + "</p><p>" + Html.escape(body == null ? notice.bodyEn : body) + "</p>");
            }
        }
        throw ApiException.notFound("The notice");
    }

    private Reply itemPage(long itemId) {
        State.Item item = s.item(itemId);
        State.User writer = s.users.get(item.writerId);
        return Reply.html(item.name, "<h1>" + Html.escape(item.name) + "</h1><p><img src=\"" + Html.escape(item.photo.url)
                + "\" width=\"" + item.photo.width + "\" height=\"" + item.photo.height + "\"></p><p>"
                + Html.escape(item.desc) + "</p><p>" + item.likes.size() + " likes, by "
                + Html.escape(writer == null ? "" : writer.nickname) + "</p>");
    }

    private Reply idolPage(Request q, long id, boolean member) {
        String lang = q.str("lang") == null ? q.language() : q.str("lang");
        String[] names;
        String[] descs;
        State.Pic cover;
        if (member) {
            State.Member m = s.members.get(id);
            if (m == null) {
                throw ApiException.notFound("The member");
            }
            names = new String[]{m.nameKo, m.nameEn, m.nameJa, m.nameZh};
            descs = new String[]{m.descKo, m.descEn, m.descJa, m.descZh};
            cover = m.coverImage;
        } else {
            State.Group g = s.groups.get(id);
            if (g == null) {
                throw ApiException.notFound("The group");
            }
            names = new String[]{g.nameKo, g.nameEn, g.nameJa, g.nameZh};
            descs = new String[]{g.descKo, g.descEn, g.descJa, g.descZh};
            cover = g.coverImage;
        }
        int index = lang.equals("kr") || lang.equals("ko") ? 0 : lang.equals("jp") || lang.equals("ja") ? 2
                : lang.equals("cn") || lang.equals("zh") ? 3 : 1;
        return Reply.html(names[index], "<h1>" + Html.escape(names[index]) + "</h1><p><img src=\"" + Html.escape(cover.url)
                + "\"></p><p>" + Html.escape(descs[index]) + "</p>");
    }
}
