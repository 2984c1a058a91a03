// The backend replacement (a stand-in for the app's server): items, comments, likes, socials, votes.
package kr.cysavik.photoping.backend;

import static kr.cysavik.photoping.backend.Shapes.obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Items (photo, gif or YouTube) on the idol, Howdy and vote boards, their likes, comments and
 * reports; the popular ranking; search; tags and nameplates; social posts; vote groups. Lists are
 * newest first and paged; only the writer edits or deletes.
 */
final class MediaApi {

    private static final Pattern YOUTUBE = Pattern.compile(
            "(?:youtu\\.be/|youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/))([A-Za-z0-9_-]{11})");
    private static final String TAG_NAME_SEPARATOR = "__ppiinngg__";

    private final State s;
    private final Shapes sh;

    MediaApi(State state, Shapes shapes) {
        this.s = state;
        this.sh = shapes;
    }

    void register(Router r) {
        r.add("GET", "/items/", (q, id) -> listItems(q));
        r.add("POST", "/items/", (q, id) -> postItem(q));
        r.add("GET", "/items/populars/", (q, id) -> populars());
        r.add("GET", "/items/likes/", (q, id) -> checkLikes(q, "itemids", "item"));
        r.add("GET", "/items/search/", (q, id) -> searchItems(q));
        r.add("GET", "/items/checkyoutubeurl/", (q, id) -> Reply.json(obj("thumbnailUrl", youtubeThumbnail(youtubeId(q.text("url"))).url)));
        r.add("GET", "/items/{}/", (q, id) -> Reply.json(obj("item", sh.item(s.item(id[0])))));
        r.add("PUT", "/items/{}/", (q, id) -> putItem(q, id[0]));
        r.add("DELETE", "/items/{}/", (q, id) -> deleteItem(q, id[0]));
        r.add("POST", "/items/{}/report/", (q, id) -> report(q, "item", s.item(id[0]).id));
        r.add("GET", "/items/{}/like/", (q, id) -> like(q, "item", id[0], null));
        r.add("POST", "/items/{}/like/", (q, id) -> like(q, "item", id[0], true));
        r.add("DELETE", "/items/{}/like/", (q, id) -> like(q, "item", id[0], false));
        r.add("GET", "/items/{}/likers/", (q, id) -> likers(q, s.item(id[0]).likes));
        r.add("GET", "/items/{}/comments/", (q, id) -> comments(q, "item", s.item(id[0]).id));
        r.add("POST", "/items/{}/comments/", (q, id) -> postComment(q, "item", id[0]));
        r.add("POST", "/items/{}/comments/{}/report/", (q, id) -> reportComment(q, "item", id[0], id[1]));
        r.add("DELETE", "/comments/{}/", (q, id) -> deleteComment(q, id[0]));
        r.add("GET", "/comments/likes/", (q, id) -> checkLikes(q, "targetids", "comment"));
        r.add("GET", "/comments/{}/like/", (q, id) -> like(q, "comment", id[0], null));
        r.add("POST", "/comments/{}/like/", (q, id) -> like(q, "comment", id[0], true));
        r.add("DELETE", "/comments/{}/like/", (q, id) -> like(q, "comment", id[0], false));
        r.add("GET", "/comments/{}/likers/", (q, id) -> likers(q, s.comment(id[0]).likes));
        r.add("GET", "/socials/", (q, id) -> listSocials(q));
        r.add("GET", "/socials/{}/", (q, id) -> Reply.json(obj("social", sh.social(s.social(id[0])))));
        r.add("GET", "/socials/{}/like/", (q, id) -> like(q, "social", id[0], null));
        r.add("POST", "/socials/{}/like/", (q, id) -> like(q, "social", id[0], true));
        r.add("DELETE", "/socials/{}/like/", (q, id) -> like(q, "social", id[0], false));
        r.add("GET", "/socials/{}/likers/", (q, id) -> likers(q, s.social(id[0]).likes));
        r.add("GET", "/socials/{}/comments/", (q, id) -> comments(q, "social", s.social(id[0]).id));
        r.add("POST", "/socials/{}/comments/", (q, id) -> postComment(q, "social", id[0]));
        r.add("POST", "/socials/{}/comments/{}/report/", (q, id) -> reportComment(q, "social", id[0], id[1]));
        r.add("GET", "/tags/", (q, id) -> tags(q));
        r.add("GET", "/infos/nameplateinfos/", (q, id) -> nameplates());
        r.add("GET", "/infos/search/", (q, id) -> search(q));
        r.add("GET", "/idolgroups/votes/", (q, id) -> listVotes(q));
        r.add("POST", "/idolgroups/", (q, id) -> postVote(q));
        r.add("GET", "/idolgroups/{}/", (q, id) -> getGroup(id[0]));
        r.add("PUT", "/idolgroups/{}/", (q, id) -> putVote(q, id[0]));
        r.add("DELETE", "/idolgroups/{}/", (q, id) -> deleteVote(q, id[0]));
        r.add("GET", "/idolgroups/{}/like/", (q, id) -> like(q, "vote", id[0], null));
        r.add("POST", "/idolgroups/{}/like/", (q, id) -> like(q, "vote", id[0], true));
        r.add("DELETE", "/idolgroups/{}/like/", (q, id) -> like(q, "vote", id[0], false));
    }

    private static final Comparator<State.Item> NEWEST_FIRST = new Comparator<State.Item>() {
        @Override
        public int compare(State.Item a, State.Item b) {
            int byTime = b.createTime.compareTo(a.createTime);
            return byTime != 0 ? byTime : Long.compare(b.id, a.id);
        }
    };

    // ---- items --------------------------------------------------------------------------------

    private Reply listItems(Request q) {
        long groupId = q.longParam("groupid", 0);
        long memberId = q.longParam("memberid", 0);
        long writerId = q.longParam("writerid", 0);
        long contentId = q.longParam("contentid", 0);
        if (groupId != 0 && !s.isBoard(groupId)) {
            throw ApiException.notFound("The board");
        }
        if (memberId != 0 && !s.members.containsKey(memberId)) {
            throw ApiException.notFound("The member");
        }
        if (writerId != 0) {
            s.user(writerId);
        }
        List<State.Item> list = new ArrayList<State.Item>();
        for (State.Item item : s.items.values()) {
            if ((groupId == 0 || item.groupId == groupId) && (memberId == 0 || item.members.contains(memberId))
                    && (writerId == 0 || item.writerId == writerId)) {
                list.add(item);
            }
        }
        Collections.sort(list, NEWEST_FIRST);
        Page<State.Item> page = Page.of(list, item -> item.id, q, s.rules.pageSize);
        Map<String, Object> reply = page.into(obj("items", sh.items(page.rows)));
        if (writerId == 0 && (groupId != 0 || memberId != 0)) {
            boardExtras(reply, groupId, memberId, contentId);
        }
        return Reply.json(reply);
    }

    /** What an idol page shows beside its items: favourite counts and the newest social, talk and wiki. */
    private void boardExtras(Map<String, Object> reply, long groupId, long memberId, long contentId) {
        if (memberId != 0) {
            reply.put("favoriteCount", s.favoriteCount(memberId, true));
        } else if (s.votes.containsKey(groupId)) {
            reply.put("favoriteCount", s.votes.get(groupId).likes.size());
        } else {
            reply.put("favoriteCount", s.favoriteCount(groupId, false));
            List<Object> counts = new ArrayList<Object>();
            State.Group group = s.groups.get(groupId);
            if (group != null) {
                for (Long id : group.allMemberIds) {
                    counts.add(obj("id", id, "count", s.favoriteCount(id, true)));
                }
            }
            reply.put("memberFavoriteCounts", counts);
        }
        long recentSocialId = 0;
        for (State.Social social : s.socials.values()) {
            if (memberId != 0 ? social.memberId == memberId : belongsTo(social, groupId)) {
                recentSocialId = Math.max(recentSocialId, social.id);
            }
        }
        long recentTalkId = 0;
        for (State.Talk talk : s.talks.values()) {
            if (contentId != 0 ? talk.contentId == contentId
                    : memberId != 0 ? talk.contentId >= 100000000L && State.memberOf(talk.contentId) == memberId : talk.contentId < 100000000L && talk.contentId / 100 == groupId) {
                recentTalkId = Math.max(recentTalkId, talk.id);
            }
        }
        long recentWikiId = 0;
        for (State.Wiki wiki : s.wikis.values()) {
            if (contentId != 0 ? wiki.contentId == contentId
                    : memberId != 0 ? wiki.contentId >= 100000000L && State.memberOf(wiki.contentId) == memberId : wiki.contentId < 100000000L && wiki.contentId / 100 == groupId) {
                recentWikiId = Math.max(recentWikiId, wiki.id);
            }
        }
        reply.put("recentSocialId", recentSocialId);
        reply.put("recentTalkId", recentTalkId);
        reply.put("recentWikiId", recentWikiId);
    }

    private boolean belongsTo(State.Social social, long groupId) {
        if (social.groupId == groupId) {
            return true;
        }
        State.Group group = s.groups.get(groupId);
        return group != null && social.memberId != 0 && group.allMemberIds.contains(social.memberId);
    }

    private Reply postItem(Request q) {
        State.User user = s.requireUser(q);
        State.Item item = new State.Item();
        item.writerId = user.id;
        item.name = q.text("name");
        if (item.name == null) {
            throw ApiException.badRequest("Please enter a title.");
        }
        applyFields(q, item);
        if (item.groupId == 0) {
            throw ApiException.badRequest("Please choose a star.");
        }
        Request.Upload photo = q.files.get("photo");
        Request.Upload gif = q.files.get("gif");
        String youtubeUrl = q.text("youtubeurl");
        if (photo != null) {
            item.photo = s.upload(photo, "item");
            item.resourceType = "photo";
        } else if (gif != null) {
            item.photo = s.upload(gif, "item");
            if (!item.photo.name.endsWith(".gif")) {
                throw ApiException.badRequest("The gif file is not a GIF picture.");
            }
            item.resourceType = "gif";
            item.resourceUrl = item.photo.url;
        } else if (youtubeUrl != null) {
            String videoId = youtubeId(youtubeUrl);
            item.photo = youtubeThumbnail(videoId);
            item.resourceType = "youtube";
            item.resourceUrl = "https://www.youtube.com/watch?v=" + videoId;
        } else {
            throw ApiException.badRequest("Please choose a photo, a GIF or a YouTube link.");
        }
        if (item.nameplateId == 0) {
            item.nameplateId = s.rules.defaultNameplateId;
        }
        item.id = s.nextId("item");
        item.createTime = new Date();
        s.items.put(item.id, item);
        user.heartPoint += s.rules.postPoint;
        State.Feed feed = s.feed(5, user.id, 0, "posted " + item.name + ".", s.rules.postPoint);
        feed.photos.add(item.photo);
        feed.uris.add("kactorphotoping://item/" + item.id);
        return Reply.json(obj("item", sh.item(item)));
    }

    /** The editable fields of Item.Post that were sent: desc, groupid, members, tags, tagnames, nameplateid. */
    private void applyFields(Request q, State.Item item) {
        if (q.params.containsKey("desc")) {
            String desc = q.params.get("desc").trim();
            if (desc.length() > s.rules.textMaxLength) {
                throw ApiException.badRequest("The description is too long.");
            }
            item.desc = desc;
        }
        if (q.str("groupid") != null) {
            long groupId = q.longParam("groupid", 0);
            if (!s.isBoard(groupId)) {
                throw ApiException.badRequest("There is no board with the id " + groupId + ".");
            }
            item.groupId = groupId;
        }
        if (q.params.containsKey("members")) {
            List<Long> members = q.ids("members");
            State.Group group = s.groups.get(item.groupId);
            for (Long memberId : members) {
                if (group == null || !group.allMemberIds.contains(memberId)) {
                    throw ApiException.badRequest("The member " + memberId + " is not in this group.");
                }
            }
            item.members = members;
        }
        if (q.params.containsKey("tags") || q.params.containsKey("tagnames")) {
            List<Long> tagIds = new ArrayList<Long>();
            for (Long tagId : q.ids("tags")) {
                if (!s.tags.containsKey(tagId)) {
                    throw ApiException.badRequest("There is no tag with the id " + tagId + ".");
                }
                if (!tagIds.contains(tagId)) {
                    tagIds.add(tagId);
                }
            }
            String tagNames = q.str("tagnames");
            if (tagNames != null) {
                for (String name : tagNames.split(TAG_NAME_SEPARATOR)) {
                    String trimmed = name.trim();
                    if (trimmed.length() > 0) {
                        long tagId = tagNamed(trimmed, item.groupId).id;
                        if (!tagIds.contains(tagId)) {
                            tagIds.add(tagId);
                        }
                    }
                }
            }
            item.tags = tagIds;
        }
        if (q.str("nameplateid") != null) {
            long plateId = q.longParam("nameplateid", 0);
            if (plateId != 0 && !s.nameplates.containsKey(plateId)) {
                throw ApiException.badRequest("There is no nameplate with the id " + plateId + ".");
            }
            item.nameplateId = plateId == 0 ? s.rules.defaultNameplateId : plateId;
        }
    }

    private State.Tag tagNamed(String name, long groupId) {
        for (State.Tag tag : s.tags.values()) {
            if (tag.name.equalsIgnoreCase(name)) {
                return tag;
            }
        }
        State.Tag tag = new State.Tag();
        tag.id = s.nextId("tag");
        tag.name = name;
        tag.groupId = groupId;
        s.tags.put(tag.id, tag);
        return tag;
    }

    private State.Item ownItem(Request q, long itemId) {
        State.User user = s.requireUser(q);
        State.Item item = s.item(itemId);
        if (item.writerId != user.id) {
            throw ApiException.forbidden("Only the writer can change this item.");
        }
        return item;
    }

    private Reply putItem(Request q, long itemId) {
        State.Item item = ownItem(q, itemId);
        if (q.params.containsKey("name")) {
            String name = q.text("name");
            if (name == null) {
                throw ApiException.badRequest("Please enter a title.");
            }
            item.name = name;
        }
        applyFields(q, item);
        return Reply.json(obj("item", sh.item(item)));
    }

    private Reply deleteItem(Request q, long itemId) {
        State.Item item = ownItem(q, itemId);
        s.items.remove(item.id);
        removeComments("item", item.id);
        s.computeRanking();
        return Reply.json(obj("totalItemCount", countItems(item.writerId)));
    }

    private int countItems(long writerId) {
        int count = 0;
        for (State.Item item : s.items.values()) {
            if (item.writerId == writerId) {
                count++;
            }
        }
        return count;
    }

    private void removeComments(String kind, long targetId) {
        Iterator<State.Comment> iterator = s.comments.values().iterator();
        while (iterator.hasNext()) {
            State.Comment comment = iterator.next();
            if (comment.targetKind.equals(kind) && comment.targetId == targetId) {
                iterator.remove();
            }
        }
    }

    private static String youtubeId(String url) {
        Matcher matcher = url == null ? null : YOUTUBE.matcher(url);
        if (matcher == null || !matcher.find()) {
            throw ApiException.badRequest("This is not a YouTube video link.");
        }
        return matcher.group(1);
    }

    /** The still of a YouTube video, made here (no outside call): 480x360 like YouTube's 0.jpg. */
    private State.Pic youtubeThumbnail(String videoId) {
        String name = "youtube-" + videoId + ".png";
        State.Pic pic = new State.Pic();
        pic.name = name;
        pic.url = State.FILES_URL + name;
        pic.width = 480;
        pic.height = 360;
        if (!s.files.containsKey(name)) {
            pic.color = Images.colorOf(videoId);
            s.makePicture(pic, name);
        }
        return pic;
    }

    private Reply populars() {
        List<State.Item> ranked = s.computeRanking();
        List<Object> ranks = new ArrayList<Object>();
        for (int i = 0; i < ranked.size(); i++) {
            State.Item item = ranked.get(i);
            Integer previous = s.previousRanks.get(item.id);
            ranks.add(obj("item", sh.item(item), "rank", i + 1, "prevRank", previous == null ? 0 : previous));
        }
        return Reply.json(obj("itemRanks", ranks));
    }

    // ---- likes, reports -----------------------------------------------------------------------

    private LinkedHashMap<Long, Date> likesOf(String kind, long targetId) {
        if (kind.equals("item")) {
            return s.item(targetId).likes;
        } else if (kind.equals("comment")) {
            return s.comment(targetId).likes;
        } else if (kind.equals("social")) {
            return s.social(targetId).likes;
        }
        return s.vote(targetId).likes;
    }

    /** GET (liked is null) tells the like state; POST likes and DELETE unlikes, both idempotent. */
    private Reply like(Request q, String kind, long targetId, Boolean liked) {
        LinkedHashMap<Long, Date> likes = likesOf(kind, targetId);
        State.User viewer = liked == null ? s.sessionUser(q) : s.requireUser(q);
        if (liked != null && liked && !likes.containsKey(viewer.id)) {
            likes.put(viewer.id, new Date());
            if (kind.equals("item")) {
                likedItem(viewer, s.item(targetId));
            } else if (kind.equals("comment")) {
                State.Comment comment = s.comment(targetId);
                if (comment.writerId != viewer.id) {
                    State.Feed feed = s.feed(1, viewer.id, comment.writerId, "liked your comment.", 0);
                    feed.data = comment.text;
                    feed.uris.add(comment.targetKind.equals("item") ? "kactorphotoping://item/" + comment.targetId
                            : "kactorphotoping://social/" + comment.targetId);
                }
            }
        } else if (liked != null && !liked && likes.remove(viewer.id) != null && kind.equals("item")) {
            s.computeRanking();
        }
        return Reply.json(obj("like", Shapes.like(targetId, viewer != null && likes.containsKey(viewer.id))));
    }

    private void likedItem(State.User viewer, State.Item item) {
        if (item.writerId != viewer.id) {
            State.User writer = s.users.get(item.writerId);
            if (writer != null) {
                writer.heartPoint += s.rules.likePoint;
            }
            State.Feed feed = s.feed(1, viewer.id, item.writerId, "liked your photo " + item.name + ".", s.rules.likePoint);
            feed.photos.add(item.photo);
            feed.uris.add("kactorphotoping://item/" + item.id);
        }
        s.computeRanking();
    }

    private Reply checkLikes(Request q, String key, String kind) {
        State.User viewer = s.sessionUser(q);
        List<Object> likes = new ArrayList<Object>();
        for (Long targetId : q.ids(key)) {
            LinkedHashMap<Long, Date> map = null;
            if (kind.equals("item") && s.items.containsKey(targetId)) {
                map = s.items.get(targetId).likes;
            } else if (kind.equals("comment") && s.comments.containsKey(targetId)) {
                map = s.comments.get(targetId).likes;
            }
            likes.add(Shapes.like(targetId, viewer != null && map != null && map.containsKey(viewer.id)));
        }
        return Reply.json(obj("likes", likes));
    }

    private Reply likers(Request q, LinkedHashMap<Long, Date> likes) {
        List<Long> ids = new ArrayList<Long>(likes.keySet());
        Collections.reverse(ids);
        Page<Long> page = Page.of(ids, id -> id, q, s.rules.pageSize);
        List<Object> users = new ArrayList<Object>();
        for (Long id : page.rows) {
            users.add(sh.user(id));
        }
        return Reply.json(page.into(obj("users", users)));
    }

    private Reply report(Request q, String kind, long targetId) {
        State.User user = s.requireUser(q);
        for (State.Report report : s.reports) {
            if (report.kind.equals(kind) && report.targetId == targetId && report.reporterId == user.id) {
                return Reply.json(obj("totalItemCount", countReports(kind, targetId)));
            }
        }
        State.Report report = new State.Report();
        report.kind = kind;
        report.targetId = targetId;
        report.reporterId = user.id;
        report.time = new Date();
        s.reports.add(report);
        return Reply.json(obj("totalItemCount", countReports(kind, targetId)));
    }

    int countReports(String kind, long targetId) {
        int count = 0;
        for (State.Report report : s.reports) {
            if (report.kind.equals(kind) && report.targetId == targetId) {
                count++;
            }
        }
        return count;
    }

    // ---- comments -----------------------------------------------------------------------------

    private Reply comments(Request q, String kind, long targetId) {
        List<State.Comment> list = s.commentsOf(kind, targetId);
        Collections.reverse(list);
        Page<State.Comment> page = Page.of(list, comment -> comment.id, q, s.rules.pageSize);
        State.User viewer = s.sessionUser(q);
        List<Object> comments = new ArrayList<Object>();
        for (State.Comment comment : page.rows) {
            comments.add(sh.comment(comment, viewer));
        }
        return Reply.json(page.into(obj("comments", comments)));
    }

    private Reply postComment(Request q, String kind, long targetId) {
        State.User user = s.requireUser(q);
        long ownerId;
        String uri;
        State.Pic targetPhoto;
        if (kind.equals("item")) {
            State.Item item = s.item(targetId);
            ownerId = item.writerId;
            uri = "kactorphotoping://item/" + item.id;
            targetPhoto = item.photo;
        } else {
            State.Social social = s.social(targetId);
            ownerId = 0;
            uri = "kactorphotoping://social/" + social.id;
            targetPhoto = social.photo;
        }
        State.Comment comment = new State.Comment();
        comment.text = q.text("text");
        Request.Upload photo = q.files.get("photo");
        if (comment.text == null && photo == null) {
            throw ApiException.badRequest("Please write a comment.");
        }
        if (comment.text != null && comment.text.length() > s.rules.textMaxLength) {
            throw ApiException.badRequest("The comment is too long.");
        }
        comment.receiverId = q.longParam("receiverid", 0);
        if (comment.receiverId != 0) {
            s.user(comment.receiverId);
        }
        if (photo != null) {
            comment.photo = s.upload(photo, "comment");
        }
        comment.id = s.nextId("comment");
        comment.targetKind = kind;
        comment.targetId = targetId;
        comment.writerId = user.id;
        comment.createTime = new Date();
        s.comments.put(comment.id, comment);
        if (ownerId != 0 && ownerId != user.id) {
            State.User owner = s.users.get(ownerId);
            if (owner != null) {
                owner.heartPoint += s.rules.commentPoint;
            }
            State.Feed feed = s.feed(2, user.id, ownerId, "commented on your photo.", s.rules.commentPoint);
            feed.data = comment.text;
            feed.photos.add(targetPhoto);
            feed.uris.add(uri);
        }
        if (comment.receiverId != 0 && comment.receiverId != user.id && comment.receiverId != ownerId) {
            State.Feed feed = s.feed(2, user.id, comment.receiverId, "replied to your comment.", 0);
            feed.data = comment.text;
            feed.photos.add(targetPhoto);
            feed.uris.add(uri);
        }
        if (kind.equals("item")) {
            s.computeRanking();
        }
        List<Object> list = new ArrayList<Object>();
        list.add(sh.comment(comment, user));
        Map<String, Object> reply = obj("comments", list);
        reply.put(kind, kind.equals("item") ? sh.item(s.item(targetId)) : sh.social(s.social(targetId)));
        return Reply.json(reply);
    }

    private Reply reportComment(Request q, String kind, long targetId, long commentId) {
        State.Comment comment = s.comment(commentId);
        if (!comment.targetKind.equals(kind) || comment.targetId != targetId) {
            throw ApiException.notFound("The comment");
        }
        return report(q, "comment", commentId);
    }

    private Reply deleteComment(Request q, long commentId) {
        State.User user = s.requireUser(q);
        State.Comment comment = s.comment(commentId);
        if (comment.writerId != user.id) {
            throw ApiException.forbidden("Only the writer can delete this comment.");
        }
        s.comments.remove(comment.id);
        if (comment.targetKind.equals("item")) {
            s.computeRanking();
            State.Item item = s.items.get(comment.targetId);
            return Reply.json(obj("item", item == null ? null : sh.item(item)));
        }
        State.Social social = s.socials.get(comment.targetId);
        return Reply.json(obj("social", social == null ? null : sh.social(social)));
    }

    // ---- socials, tags, nameplates, search ----------------------------------------------------

    private Reply listSocials(Request q) {
        long groupId = q.longParam("groupid", 0);
        long memberId = q.longParam("memberid", 0);
        List<State.Social> list = new ArrayList<State.Social>();
        for (State.Social social : s.socials.values()) {
            if ((groupId == 0 || belongsTo(social, groupId)) && (memberId == 0 || social.memberId == memberId)) {
                list.add(social);
            }
        }
        Collections.sort(list, new Comparator<State.Social>() {
            @Override
            public int compare(State.Social a, State.Social b) {
                int byTime = b.streamCreatedTime.compareTo(a.streamCreatedTime);
                return byTime != 0 ? byTime : Long.compare(b.id, a.id);
            }
        });
        Page<State.Social> page = Page.of(list, social -> social.id, q, s.rules.pageSize);
        List<Object> socials = new ArrayList<Object>();
        for (State.Social social : page.rows) {
            socials.add(sh.social(social));
        }
        return Reply.json(page.into(obj("socials", socials)));
    }

    /** The tags of a group (all tags for 0), most used first. */
    private Reply tags(Request q) {
        long groupId = q.longParam("groupid", 0);
        final Map<Long, Integer> uses = new HashMap<Long, Integer>();
        for (State.Item item : s.items.values()) {
            for (Long tagId : item.tags) {
                if (groupId == 0 || item.groupId == groupId) {
                    uses.put(tagId, (uses.containsKey(tagId) ? uses.get(tagId) : 0) + 1);
                }
            }
        }
        List<State.Tag> list = new ArrayList<State.Tag>();
        for (State.Tag tag : s.tags.values()) {
            if (groupId == 0 || tag.groupId == groupId || uses.containsKey(tag.id)) {
                list.add(tag);
            }
        }
        Collections.sort(list, new Comparator<State.Tag>() {
            @Override
            public int compare(State.Tag a, State.Tag b) {
                int ua = uses.containsKey(a.id) ? uses.get(a.id) : 0;
                int ub = uses.containsKey(b.id) ? uses.get(b.id) : 0;
                return ua != ub ? ub - ua : Long.compare(a.id, b.id);
            }
        });
        List<Object> tags = new ArrayList<Object>();
        for (State.Tag tag : list) {
            tags.add(sh.tag(tag));
        }
        return Reply.json(obj("tags", tags));
    }

    private Reply nameplates() {
        List<Object> plates = new ArrayList<Object>();
        for (State.Nameplate plate : s.nameplates.values()) {
            plates.add(sh.nameplate(plate));
        }
        return Reply.json(obj("nameplates", plates));
    }

    private boolean matches(State.Item item, String keyword) {
        if (State.lower(item.name).contains(keyword) || State.lower(item.desc).contains(keyword)) {
            return true;
        }
        for (Long tagId : item.tags) {
            State.Tag tag = s.tags.get(tagId);
            if (tag != null && State.lower(tag.name).contains(keyword)) {
                return true;
            }
        }
        State.Group group = s.groups.get(item.groupId);
        if (group != null && nameMatches(keyword, group.nameKo, group.nameEn, group.nameJa, group.nameZh)) {
            return true;
        }
        for (Long memberId : item.members) {
            State.Member member = s.members.get(memberId);
            if (member != null && nameMatches(keyword, member.nameKo, member.nameEn, member.nameJa, member.nameZh)) {
                return true;
            }
        }
        return false;
    }

    private static boolean nameMatches(String keyword, String... names) {
        for (String name : names) {
            if (State.lower(name).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private List<State.Item> matchingItems(String keyword) {
        String lower = State.lower(keyword.trim());
        List<State.Item> list = new ArrayList<State.Item>();
        for (State.Item item : s.items.values()) {
            if (matches(item, lower)) {
                list.add(item);
            }
        }
        Collections.sort(list, NEWEST_FIRST);
        return list;
    }

    private Reply searchItems(Request q) {
        List<State.Item> list;
        long tagId = q.longParam("tagid", 0);
        long searchInfoId = q.longParam("searchinfoid", 0);
        if (tagId != 0) {
            if (!s.tags.containsKey(tagId)) {
                throw ApiException.notFound("The tag");
            }
            list = new ArrayList<State.Item>();
            for (State.Item item : s.items.values()) {
                if (item.tags.contains(tagId)) {
                    list.add(item);
                }
            }
            Collections.sort(list, NEWEST_FIRST);
        } else {
            String keyword = q.text("keyword");
            if (searchInfoId != 0) {
                keyword = null;
                for (State.SearchInfo info : s.seed.searchInfos) {
                    if (info.id == searchInfoId) {
                        keyword = info.keyword;
                    }
                }
                if (keyword == null) {
                    throw ApiException.notFound("The search");
                }
            }
            if (keyword == null) {
                throw ApiException.badRequest("Please enter a keyword.");
            }
            list = matchingItems(keyword);
        }
        Page<State.Item> page = Page.of(list, item -> item.id, q, s.rules.pageSize);
        return Reply.json(page.into(obj("items", sh.items(page.rows))));
    }

    /** Items (the first itemcount) and users (paged by usercount) matching the keyword. */
    private Reply search(Request q) {
        String keyword = q.text("keyword");
        if (keyword == null) {
            throw ApiException.badRequest("Please enter a keyword.");
        }
        List<State.Item> items = matchingItems(keyword);
        int itemCount = (int) Math.max(0, Math.min(q.longParam("itemcount", 4), 50));
        String lower = State.lower(keyword);
        List<State.User> users = new ArrayList<State.User>();
        for (State.User user : s.users.values()) {
            if (State.lower(user.nickname).contains(lower)) {
                users.add(user);
            }
        }
        long userCount = q.longParam("usercount", s.rules.pageSize);
        Page<State.User> page = Page.of(users, user -> user.id, q.str("next"),
                (int) Math.max(1, Math.min(userCount, 200)));
        List<Object> userList = new ArrayList<Object>();
        for (State.User user : page.rows) {
            userList.add(sh.user(user));
        }
        return Reply.json(page.into(obj("items", sh.items(items.subList(0, Math.min(itemCount, items.size()))),
                "totalItemCount", items.size(), "users", userList)));
    }

    // ---- groups and votes ---------------------------------------------------------------------

    private Reply getGroup(long groupId) {
        State.Group group = s.groups.get(groupId);
        if (group != null) {
            return Reply.json(obj("idolGroup", sh.groupDetail(group)));
        }
        State.Vote vote = s.votes.get(groupId);
        if (vote == null) {
            throw ApiException.notFound("The group");
        }
        return Reply.json(obj("idolGroup", sh.vote(vote)));
    }

    private Reply listVotes(Request q) {
        List<State.Vote> list = new ArrayList<State.Vote>(s.votes.values());
        Collections.reverse(list);
        Page<State.Vote> page = Page.of(list, vote -> vote.id, q, s.rules.pageSize);
        List<Object> votes = new ArrayList<Object>();
        for (State.Vote vote : page.rows) {
            votes.add(sh.vote(vote));
        }
        return Reply.json(page.into(obj("idolGroups", votes)));
    }

    private Reply postVote(Request q) {
        State.User user = s.requireUser(q);
        State.Vote vote = new State.Vote();
        vote.name = q.text("name");
        vote.desc = q.text("desc");
        if (vote.name == null) {
            throw ApiException.badRequest("Please enter a title.");
        }
        if (vote.desc != null && vote.desc.length() > s.rules.textMaxLength) {
            throw ApiException.badRequest("The description is too long.");
        }
        Request.Upload photo = q.files.get("photo");
        if (photo == null) {
            throw ApiException.badRequest("Please choose a cover photo.");
        }
        vote.cover = s.upload(photo, "vote");
        vote.id = s.nextId("vote");
        vote.writerId = user.id;
        vote.status = s.rules.voteStatus;
        vote.createTime = new Date();
        s.votes.put(vote.id, vote);
        State.Feed feed = s.feed(5, user.id, 0, "started the vote " + vote.name + ".", 0);
        feed.photos.add(vote.cover);
        return Reply.json(obj("idolGroup", sh.vote(vote)));
    }

    private State.Vote ownVote(Request q, long voteId) {
        State.User user = s.requireUser(q);
        if (s.groups.containsKey(voteId)) {
            throw ApiException.forbidden("Idol groups cannot be changed.");
        }
        State.Vote vote = s.vote(voteId);
        if (vote.writerId != user.id) {
            throw ApiException.forbidden("Only the writer can change this vote.");
        }
        return vote;
    }

    private Reply putVote(Request q, long voteId) {
        State.Vote vote = ownVote(q, voteId);
        if (q.params.containsKey("name")) {
            String name = q.text("name");
            if (name == null) {
                throw ApiException.badRequest("Please enter a title.");
            }
            vote.name = name;
        }
        if (q.params.containsKey("desc")) {
            vote.desc = q.text("desc");
        }
        Request.Upload photo = q.files.get("photo");
        if (photo != null) {
            vote.cover = s.upload(photo, "vote");
        }
        return Reply.json(obj("idolGroup", sh.vote(vote)));
    }

    private Reply deleteVote(Request q, long voteId) {
        State.Vote vote = ownVote(q, voteId);
        s.votes.remove(vote.id);
        Iterator<State.Item> iterator = s.items.values().iterator();
        while (iterator.hasNext()) {
            State.Item item = iterator.next();
            if (item.groupId == vote.id) {
                iterator.remove();
                removeComments("item", item.id);
            }
        }
        return Reply.json(obj("totalItemCount", s.votes.size()));
    }
}
