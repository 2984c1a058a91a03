// The backend replacement (a stand-in for the app's server): its records in the app's JSON shapes.
package kr.cysavik.photoping.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Builds the JSON objects of the app's models (kr.cysavik.photoping.android.model): the keys are
 * the models' field names. Dates are "yyyy-MM-dd HH:mm:ss" in GMT. viewer is the session user or
 * null; it decides liked, me and isFollowing.
 */
final class Shapes {

    private final State state;

    Shapes(State state) {
        this.state = state;
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    static String date(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    static String idList(List<Long> ids) {
        StringBuilder out = new StringBuilder();
        for (Long id : ids) {
            if (out.length() > 0) {
                out.append(',');
            }
            out.append(id);
        }
        return out.toString();
    }

    static Map<String, Object> photo(State.Pic pic) {
        if (pic == null) {
            return null;
        }
        return obj("url", obj("original", pic.url, "small", pic.url, "thumbnail", pic.url,
                        "squareOriginal", pic.url, "squareThumbnail", pic.url),
                "width", pic.width, "height", pic.height);
    }

    static Map<String, Object> resource(State.Pic pic) {
        if (pic == null) {
            return null;
        }
        return obj("url", pic.url, "ratio", pic.width == 0 ? 0.0 : (double) pic.height / pic.width);
    }

    static Map<String, Object> like(long targetId, boolean liked) {
        return obj("targetId", targetId, "status", liked ? "liked" : "unliked");
    }

    static Map<String, Object> follow(boolean following) {
        return obj("status", following ? "following" : "nonfollowing");
    }

    Map<String, Object> user(State.User user) {
        if (user == null) {
            return null;
        }
        return obj("id", user.id, "nickname", user.nickname, "desc", user.desc, "photo", photo(user.photo),
                "heartPoint", user.heartPoint, "staff", user.staff);
    }

    Map<String, Object> user(long userId) {
        return user(state.users.get(userId));
    }

    Map<String, Object> groupStat(State.User user, long groupId) {
        int favorite = user.favoriteGroupIds.indexOf(groupId) + 1;
        int uploads = 0;
        State.Pic lastUpload = null;
        State.Pic lastLiked = null;
        Date lastLikedTime = null;
        for (State.Item item : state.items.values()) {
            if (item.groupId != groupId) {
                continue;
            }
            if (item.writerId == user.id) {
                uploads++;
                lastUpload = item.photo;
            }
            Date liked = item.likes.get(user.id);
            if (liked != null && (lastLikedTime == null || !liked.before(lastLikedTime))) {
                lastLikedTime = liked;
                lastLiked = item.photo;
            }
        }
        return obj("groupId", groupId, "favorite", favorite, "fanLevel", state.fanLevel(user, groupId),
                "uploadMediaCount", uploads, "lastUploadPhoto", photo(lastUpload), "lastLikedPhoto", photo(lastLiked),
                "receiveBirthdayAlarm", user.groupBirthdayIds.contains(groupId));
    }

    Map<String, Object> account(State.User user) {
        List<Object> groupStats = new ArrayList<Object>();
        for (Long groupId : user.favoriteGroupIds) {
            groupStats.add(groupStat(user, groupId));
        }
        List<Object> memberStats = new ArrayList<Object>();
        for (int i = 0; i < user.favoriteMemberIds.size(); i++) {
            long memberId = user.favoriteMemberIds.get(i);
            memberStats.add(obj("memberId", memberId, "favorite", i + 1,
                    "receiveBirthdayAlarm", user.memberBirthdayIds.contains(memberId)));
        }
        List<Long> gold = new ArrayList<Long>();
        List<Long> silver = new ArrayList<Long>();
        for (Long groupId : state.groups.keySet()) {
            int level = state.fanLevel(user, groupId);
            if (level == 2) {
                gold.add(groupId);
            } else if (level == 1) {
                silver.add(groupId);
            }
        }
        Map<String, Object> recentInfo = obj(
                "myFeedReadId", user.myFeedReadId, "myFeedRecentId", state.latestFeedId(user, false),
                "followFeedReadId", user.followFeedReadId, "followFeedRecentId", state.latestFeedId(user, true),
                "messageReadId", user.messageReadId, "messageRecentId", state.latestMessageId(user));
        return obj("id", user.id, "email", user.email, "nickname", user.nickname, "photo", photo(user.photo),
                "emailVerified", user.emailVerified, "emailVerifySentTime", date(user.emailVerifySentTime),
                "hasPassword", user.passwordHash != null,
                "facebookId", user.facebookId, "facebookName", user.facebookName,
                "twitterId", user.twitterId, "twitterName", user.twitterName,
                "weiboId", user.weiboId, "weiboName", user.weiboName,
                "favoriteIdolGroupIds", new ArrayList<Long>(user.favoriteGroupIds),
                "favoriteIdolGroupStats", groupStats, "favoriteIdolMemberStats", memberStats,
                "goldFanLevelGroupIds", gold, "silverFanLevelGroupIds", silver,
                "megaphone", new LinkedHashMap<String, Integer>(user.megaphone), "recentInfo", recentInfo,
                "heartPoint", user.heartPoint);
    }

    Map<String, Object> userDetail(State.User user, State.User viewer) {
        Set<Long> groupIds = new LinkedHashSet<Long>(user.favoriteGroupIds);
        for (State.Item item : state.items.values()) {
            if (item.writerId == user.id && state.groups.containsKey(item.groupId)) {
                groupIds.add(item.groupId);
            }
        }
        List<Object> stats = new ArrayList<Object>();
        for (Long groupId : groupIds) {
            stats.add(groupStat(user, groupId));
        }
        return obj("id", user.id, "coverPhoto", photo(user.cover),
                "followerCount", state.followersOf(user.id).size(), "followeeCount", state.followeesOf(user.id).size(),
                "idolGroupStats", stats, "isFollowing", viewer != null && state.isFollowing(viewer.id, user.id));
    }

    Map<String, Object> nameplate(State.Nameplate plate) {
        if (plate == null) {
            return null;
        }
        return obj("id", plate.id, "resource", resource(plate.resource), "thumbnailResource", resource(plate.thumbnail),
                "textColor", Images.argb(plate.textColor), "shadowColor", Images.argb(plate.shadowColor));
    }

    Map<String, Object> tag(State.Tag tag) {
        return obj("id", tag.id, "name", tag.name);
    }

    String memberList(List<Long> ids) {
        return "," + idList(ids) + (ids.isEmpty() ? "" : ",");
    }

    Map<String, Object> item(State.Item item) {
        List<Object> tagNodes = new ArrayList<Object>();
        for (Long tagId : item.tags) {
            State.Tag tag = state.tags.get(tagId);
            if (tag != null) {
                tagNodes.add(tag(tag));
            }
        }
        return obj("id", item.id, "name", item.name, "desc", item.desc, "groupId", item.groupId,
                "members", memberList(item.members), "photo", photo(item.photo),
                "resourceType", item.resourceType, "resourceUrl", item.resourceUrl,
                "likeCount", item.likes.size(), "commentCount", state.commentsOf("item", item.id).size(),
                "writer", user(item.writerId), "namePlateInfo", nameplate(state.nameplates.get(item.nameplateId)),
                "rankHistory", item.rankHistory, "rankDate", date(item.rankDate), "tagNodes", tagNodes,
                "webUrl", State.WEB_URL + "items/" + item.id + "/");
    }

    List<Object> items(List<State.Item> items) {
        List<Object> list = new ArrayList<Object>();
        for (State.Item item : items) {
            list.add(item(item));
        }
        return list;
    }

    Map<String, Object> comment(State.Comment comment, State.User viewer) {
        State.User receiver = state.users.get(comment.receiverId);
        return obj("id", comment.id, "text", comment.text, "photo", photo(comment.photo), "writer", user(comment.writerId),
                "createTime", date(comment.createTime), "likeCount", comment.likes.size(),
                "liked", viewer != null && comment.likes.containsKey(viewer.id),
                "receiverNickname", receiver == null ? null : receiver.nickname);
    }

    Map<String, Object> social(State.Social social) {
        return obj("id", social.id, "type", social.type, "userId", social.userId, "userPhoto", photo(social.userPhoto),
                "title", social.title, "desc", social.desc, "contentId", social.contentId,
                "originalUrl", social.originalUrl, "photo", photo(social.photo), "videoUrl", social.videoUrl,
                "streamCreatedTime", date(social.streamCreatedTime), "likeCount", social.likes.size(),
                "commentCount", state.commentsOf("social", social.id).size());
    }

    Map<String, Object> talk(State.Talk talk, State.User viewer) {
        State.User receiver = state.users.get(talk.receiverId);
        return obj("text", talk.text, "photo", photo(talk.photo), "sentTime", date(talk.sentTime),
                "me", viewer != null && talk.writerId == viewer.id,
                "id", talk.id, "writer", user(talk.writerId), "likeCount", talk.likes.size(),
                "liked", viewer != null && talk.likes.containsKey(viewer.id),
                "receiverNickname", receiver == null ? null : receiver.nickname);
    }

    Map<String, Object> message(State.Message message, State.User viewer) {
        return obj("text", message.text, "photo", photo(message.photo), "sentTime", date(message.sentTime),
                "me", viewer != null && message.senderId == viewer.id, "senderId", message.senderId);
    }

    Map<String, Object> member(State.Member member) {
        return obj("id", member.id, "nameKo", member.nameKo, "nameEn", member.nameEn, "nameJa", member.nameJa,
                "nameZh", member.nameZh, "descKo", member.descKo, "descEn", member.descEn, "descJa", member.descJa,
                "descZh", member.descZh, "profileImage", resource(member.profileImage),
                "coverImage", resource(member.coverImage), "birthday", member.birthday);
    }

    Map<String, Object> rank(State.Rank rank) {
        return obj("groupId", rank.groupId, "rank", rank.rank, "prevRank", rank.prevRank, "newGroup", rank.newGroup);
    }

    Map<String, Object> group(State.Group group) {
        return obj("id", group.id, "nameKo", group.nameKo, "nameEn", group.nameEn, "nameJa", group.nameJa,
                "nameZh", group.nameZh, "descKo", group.descKo, "descEn", group.descEn, "descJa", group.descJa,
                "descZh", group.descZh, "profileImage", resource(group.profileImage),
                "coverImage", resource(group.coverImage), "listImage", resource(group.listImage),
                "activeMemberIds", idList(group.activeMemberIds), "allMemberIds", idList(group.allMemberIds),
                "detail", group.detail, "birthday", group.birthday,
                "likeCount", state.favoriteCount(group.id, false));
    }

    /** A group with its members and rank, for /idolgroups/{id}/. */
    Map<String, Object> groupDetail(State.Group group) {
        Map<String, Object> json = group(group);
        List<Object> members = new ArrayList<Object>();
        for (Long memberId : group.allMemberIds) {
            State.Member member = state.members.get(memberId);
            if (member != null) {
                members.add(member(member));
            }
        }
        json.put("members", members);
        for (State.Rank rank : state.seed.ranks) {
            if (rank.groupId == group.id) {
                json.put("idolGroupRank", rank(rank));
            }
        }
        return json;
    }

    /** A vote in the IdolGroup shape: one name and desc in every language. */
    Map<String, Object> vote(State.Vote vote) {
        return obj("id", vote.id, "nameKo", vote.name, "nameEn", vote.name, "nameJa", vote.name, "nameZh", vote.name,
                "descKo", vote.desc, "descEn", vote.desc, "descJa", vote.desc, "descZh", vote.desc,
                "userCoverPhoto", photo(vote.cover), "likeCount", vote.likes.size(), "voteStatus", vote.status,
                "writer", user(vote.writerId));
    }

    Map<String, Object> searchInfo(State.SearchInfo info) {
        return obj("id", info.id, "nameKo", info.nameKo, "nameEn", info.nameEn, "nameJa", info.nameJa,
                "nameZh", info.nameZh, "keyword", info.keyword, "coverPhoto", photo(info.coverPhoto));
    }

    Map<String, Object> product(State.Product product) {
        return obj("id", product.id, "type", product.type, "name", product.name, "desc", product.desc,
                "price", product.price, "thumbnailPhoto", photo(product.thumbnail),
                "statusIcon", resource(product.statusIcon), "freeForPremium", product.freeForPremium,
                "status", product.status);
    }

    Map<String, Object> feed(State.Feed feed) {
        List<Object> photos = new ArrayList<Object>();
        for (State.Pic pic : feed.photos) {
            if (pic != null) {
                photos.add(photo(pic));
            }
        }
        return obj("type", feed.type, "feeder", feed.feederId == 0 ? null : user(feed.feederId), "text", feed.text,
                "createTime", date(feed.createTime), "point", feed.point, "photos", photos, "data", feed.data,
                "uris", new ArrayList<String>(feed.uris));
    }

    Map<String, Object> notice(State.Notice notice, String lang) {
        String title = lang.equals("ko") ? notice.titleKo : lang.equals("ja") ? notice.titleJa
                : lang.equals("zh") ? notice.titleZh : notice.titleEn;
        boolean isNew = new Date().getTime() - notice.postTime.getTime() < state.rules.newNoticeDays * 24L * 3600 * 1000;
        return obj("id", notice.id, "isNew", isNew, "title", title == null ? notice.titleEn : title,
                "webUrl", State.WEB_URL + "notices/" + notice.id + "/?lang=" + lang, "postTime", date(notice.postTime));
    }

    Map<String, Object> megaphone(State.Megaphone megaphone) {
        String color = state.seed.megaphoneColors.get(megaphone.type);
        return obj("owner", user(megaphone.ownerId), "text", megaphone.text,
                "textColorStr", color == null ? "#FFFFFF" : color);
    }

    Map<String, Object> link(State.Link link) {
        return obj("url", link.url, "lang", link.lang, "name", link.name);
    }

    Map<String, Object> updateInfo(State.UpdateInfo info) {
        return obj("key", info.key, "value1", info.value1, "value2", info.value2, "value3", info.value3,
                "value4", info.value4, "value5", info.value5);
    }
}
