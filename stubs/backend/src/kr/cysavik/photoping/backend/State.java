// The backend replacement (a stand-in for the app's server): everything it holds, in memory.
package kr.cysavik.photoping.backend;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The server's state: the seed (stubs/backend/seed.json) and everything clients added. Routes
 * read and change it while holding its lock (the State object itself). The nested classes are
 * both the seed's records (Gson fills them from seed.json) and the live records.
 */
final class State {

    static final String FILES_URL = "http://www.service.example/files/";
    static final String WEB_URL = "http://www.service.example/kactor/web/";

    // ---- records ------------------------------------------------------------------------------

    /** A stored picture; the seed gives color, width and height and the file is made at start. */
    static final class Pic {
        String name;
        String url;
        String color;
        int width;
        int height;
    }

    static final class Rules {
        int signupHeartPoint;
        int postPoint;
        int likePoint;
        int commentPoint;
        int nicknameMaxLength;
        int passwordMinLength;
        int textMaxLength;
        int megaphoneMaxLength;
        int silverFanScore;
        int goldFanScore;
        int defaultAlarmFlag;
        long defaultNameplateId;
        long howdyGroupId;
        long firstVoteId;
        int pageSize;
        int newNoticeDays;
        int popularSize;
        String voteStatus;
    }

    static final class User {
        long id;
        String email;
        String nickname;
        String desc;
        boolean staff;
        int heartPoint;
        /** Seed only: the plain password, hashed at start and then dropped. */
        String password;
        String color;
        String salt;
        String passwordHash;
        Pic photo;
        Pic cover;
        boolean emailVerified;
        Date emailVerifySentTime;
        String facebookId;
        String facebookName;
        String twitterId;
        String twitterName;
        String weiboId;
        String weiboName;
        List<Long> favoriteGroupIds = new ArrayList<Long>();
        Set<Long> groupBirthdayIds = new HashSet<Long>();
        List<Long> favoriteMemberIds = new ArrayList<Long>();
        Set<Long> memberBirthdayIds = new HashSet<Long>();
        LinkedHashMap<String, Integer> megaphone = new LinkedHashMap<String, Integer>();
        int alarmFlag = -1;
        boolean recommended;
        long myFeedReadId;
        long followFeedReadId;
        long messageReadId;
        Date joined;
    }

    static final class Group {
        long id;
        String nameKo, nameEn, nameJa, nameZh;
        String descKo, descEn, descJa, descZh;
        String detail;
        String birthday;
        String color;
        List<Long> activeMemberIds = new ArrayList<Long>();
        List<Long> allMemberIds = new ArrayList<Long>();
        Pic profileImage, coverImage, listImage;
    }

    static final class Member {
        long id;
        String nameKo, nameEn, nameJa, nameZh;
        String descKo, descEn, descJa, descZh;
        String birthday;
        String color;
        Pic profileImage, coverImage;
    }

    static final class Rank {
        long groupId;
        int rank;
        int prevRank;
        boolean newGroup;
    }

    static final class Nameplate {
        long id;
        String color;
        String textColor;
        String shadowColor;
        Pic resource, thumbnail;
    }

    static final class Tag {
        long id;
        String name;
        long groupId;
    }

    static final class Item {
        long id;
        String name;
        String desc;
        long groupId;
        List<Long> members = new ArrayList<Long>();
        long writerId;
        long nameplateId;
        List<Long> tags = new ArrayList<Long>();
        Pic photo;
        String resourceType = "photo";
        String resourceUrl;
        double hoursAgo;
        List<Long> likedBy = new ArrayList<Long>();
        Date createTime;
        int rankHistory;
        Date rankDate;
        LinkedHashMap<Long, Date> likes = new LinkedHashMap<Long, Date>();
    }

    static final class Comment {
        long id;
        String targetKind;
        long targetId;
        long writerId;
        String text;
        Pic photo;
        long receiverId;
        double hoursAgo;
        Date createTime;
        LinkedHashMap<Long, Date> likes = new LinkedHashMap<Long, Date>();
    }

    static final class Social {
        long id;
        String type;
        long groupId;
        long memberId;
        String userId;
        String title;
        String desc;
        String contentId;
        String originalUrl;
        String videoUrl;
        double hoursAgo;
        String color;
        Pic photo, userPhoto;
        Date streamCreatedTime;
        LinkedHashMap<Long, Date> likes = new LinkedHashMap<Long, Date>();
    }

    static final class Talk {
        long id;
        long contentId;
        long writerId;
        String text;
        Pic photo;
        long receiverId;
        Date sentTime;
        LinkedHashMap<Long, Date> likes = new LinkedHashMap<Long, Date>();
    }

    static final class Message {
        long id;
        long senderId;
        long receiverId;
        String text;
        Pic photo;
        Date sentTime;
    }

    static final class Vote {
        long id;
        String name;
        String desc;
        Pic cover;
        long writerId;
        String status;
        Date createTime;
        LinkedHashMap<Long, Date> likes = new LinkedHashMap<Long, Date>();
    }

    static final class Product {
        long id;
        int type;
        String name;
        String desc;
        int price;
        int status;
        boolean popular;
        boolean freeForPremium;
        String color;
        String statusColor;
        String megaphoneType;
        int megaphoneCount;
        Pic thumbnail, statusIcon;
        int sold;
    }

    static final class ShopBanner {
        long id;
        long productId;
        String color;
        Pic photo;
    }

    static final class Notice {
        long id;
        String titleKo, titleEn, titleJa, titleZh;
        String bodyKo, bodyEn, bodyJa, bodyZh;
        double daysAgo;
        Date postTime;
    }

    static final class Link {
        long groupId;
        long memberId;
        String lang;
        String name;
        String url;
    }

    static final class SearchInfo {
        long id;
        String nameKo, nameEn, nameJa, nameZh;
        String keyword;
        Pic coverPhoto;
    }

    static final class UpdateInfo {
        String key;
        String value1, value2, value3, value4, value5;

        UpdateInfo() {
        }

        UpdateInfo(String key, String value1) {
            this.key = key;
            this.value1 = value1;
        }
    }

    static final class Venue {
        String id;
        String name;
        double lat;
        double lng;
        String color;
        Pic photo;
    }

    static final class Feed {
        long id;
        int type;
        long feederId;
        long recipientId;
        String text;
        Date createTime;
        int point;
        List<Pic> photos = new ArrayList<Pic>();
        String data;
        List<String> uris = new ArrayList<String>();
    }

    static final class Megaphone {
        long id;
        long ownerId;
        String text;
        String type;
        Date createTime;
    }

    static final class Wiki {
        long id;
        long contentId;
        long writerId;
        String text;
        Pic photo;
        Date createTime;
    }

    static final class Report {
        String kind;
        long targetId;
        long reporterId;
        Date time;
    }

    static final class ShareLog {
        long userId;
        String type;
        Date time;
    }

    static final class Device {
        String token;
        long userId;
        String version;
        String type;
        String ln;
        Date time;
    }

    static final class Mail {
        long id;
        String to;
        String subject;
        String body;
        String link;
        Date time;
    }

    static final class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** The layout of seed.json. */
    static final class Seed {
        Map<String, String> versions = new HashMap<String, String>();
        Rules rules;
        LinkedHashMap<String, String> megaphoneColors = new LinkedHashMap<String, String>();
        List<User> users = new ArrayList<User>();
        List<Group> groups = new ArrayList<Group>();
        List<Member> members = new ArrayList<Member>();
        List<Rank> ranks = new ArrayList<Rank>();
        List<Nameplate> nameplates = new ArrayList<Nameplate>();
        List<Tag> tags = new ArrayList<Tag>();
        List<Item> items = new ArrayList<Item>();
        List<Long> itemHots = new ArrayList<Long>();
        List<SearchInfo> searchInfos = new ArrayList<SearchInfo>();
        List<Social> socials = new ArrayList<Social>();
        List<Comment> comments = new ArrayList<Comment>();
        List<List<Long>> follows = new ArrayList<List<Long>>();
        List<Product> products = new ArrayList<Product>();
        List<ShopBanner> shopBanners = new ArrayList<ShopBanner>();
        List<Notice> notices = new ArrayList<Notice>();
        List<Link> links = new ArrayList<Link>();
        List<UpdateInfo> updateInfos = new ArrayList<UpdateInfo>();
        List<Venue> venues = new ArrayList<Venue>();
        List<Pic> images = new ArrayList<Pic>();
    }

    // ---- the state ----------------------------------------------------------------------------

    final Seed seed;
    final Rules rules;
    final Date started = new Date();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> counters = new HashMap<String, Long>();

    final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<String, Long> sessions = new HashMap<String, Long>();
    final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
    final Map<Long, Nameplate> nameplates = new LinkedHashMap<Long, Nameplate>();
    final Map<Long, Tag> tags = new LinkedHashMap<Long, Tag>();
    final Map<Long, Item> items = new LinkedHashMap<Long, Item>();
    final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
    final Map<Long, Social> socials = new LinkedHashMap<Long, Social>();
    final Map<Long, Talk> talks = new LinkedHashMap<Long, Talk>();
    final List<Message> messages = new ArrayList<Message>();
    final Map<Long, Vote> votes = new LinkedHashMap<Long, Vote>();
    final Map<Long, Product> products = new LinkedHashMap<Long, Product>();
    final Map<Long, Wiki> wikis = new LinkedHashMap<Long, Wiki>();
    final List<Feed> feeds = new ArrayList<Feed>();
    final List<Megaphone> megaphones = new ArrayList<Megaphone>();
    final List<Report> reports = new ArrayList<Report>();
    final List<ShareLog> shareLogs = new ArrayList<ShareLog>();
    final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    final List<Mail> outbox = new ArrayList<Mail>();
    /** Codes of the verification and reset mails: code -> user id. */
    final Map<String, Long> verifyCodes = new HashMap<String, Long>();
    /** follower id -> (followee id -> since). */
    final Map<Long, LinkedHashMap<Long, Date>> follows = new HashMap<Long, LinkedHashMap<Long, Date>>();
    /** "blocker>blocked". */
    final Set<String> blocks = new HashSet<String>();
    /** user id -> (other user id -> the last message id cleared from the conversation). */
    final Map<Long, Map<Long, Long>> clearedChats = new HashMap<Long, Map<Long, Long>>();
    /** user id -> (other user id -> the last message id read). */
    final Map<Long, Map<Long, Long>> readChats = new HashMap<Long, Map<Long, Long>>();
    /** The popular ranking as last computed, and the one before the last change. */
    Map<Long, Integer> currentRanks = new HashMap<Long, Integer>();
    Map<Long, Integer> previousRanks = new HashMap<Long, Integer>();

    State(File seedFile) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(seedFile), Reply.UTF_8);
        try {
            seed = new Gson().fromJson(reader, Seed.class);
        } finally {
            reader.close();
        }
        rules = seed.rules;
        load();
    }

    private void load() {
        for (Pic image : seed.images) {
            makePicture(image, image.name);
        }
        for (Group group : seed.groups) {
            group.profileImage = picture("group-" + group.id + "-profile.png", group.color, 200, 200);
            group.coverImage = picture("group-" + group.id + "-cover.png", group.color, 720, 400);
            group.listImage = picture("group-" + group.id + "-list.png", group.color, 720, 240);
            groups.put(group.id, group);
        }
        for (Member member : seed.members) {
            member.profileImage = picture("member-" + member.id + "-profile.png", member.color, 200, 200);
            member.coverImage = picture("member-" + member.id + "-cover.png", member.color, 720, 400);
            members.put(member.id, member);
        }
        for (Nameplate nameplate : seed.nameplates) {
            nameplate.resource = picture("nameplate-" + nameplate.id + ".png", nameplate.color, 640, 96);
            nameplate.thumbnail = picture("nameplate-" + nameplate.id + "-thumbnail.png", nameplate.color, 160, 48);
            nameplates.put(nameplate.id, nameplate);
        }
        for (User user : seed.users) {
            if (user.password != null) {
                setPassword(user, user.password);
                user.password = null;
            }
            user.emailVerified = true;
            user.joined = started;
            if (user.alarmFlag < 0) {
                user.alarmFlag = rules.defaultAlarmFlag;
            }
            if (user.color != null) {
                user.photo = picture("user-" + user.id + "-photo.png", user.color, 320, 320);
            }
            users.put(user.id, user);
        }
        for (List<Long> pair : seed.follows) {
            follow(pair.get(0), pair.get(1), started);
        }
        for (Tag tag : seed.tags) {
            tags.put(tag.id, tag);
        }
        for (Item item : seed.items) {
            item.createTime = hoursAgo(item.hoursAgo);
            makePicture(item.photo, "item-" + item.id + ".png");
            for (Long userId : item.likedBy) {
                item.likes.put(userId, item.createTime);
            }
            items.put(item.id, item);
        }
        for (Comment comment : seed.comments) {
            comment.createTime = hoursAgo(comment.hoursAgo);
            comments.put(comment.id, comment);
        }
        for (Social social : seed.socials) {
            social.streamCreatedTime = hoursAgo(social.hoursAgo);
            social.photo = picture("social-" + social.id + ".png", social.color, 640, 360);
            social.userPhoto = picture("social-" + social.id + "-user.png", Images.colorOf(social.userId), 120, 120);
            socials.put(social.id, social);
        }
        for (SearchInfo info : seed.searchInfos) {
            makePicture(info.coverPhoto, "searchinfo-" + info.id + ".png");
        }
        for (Product product : seed.products) {
            product.thumbnail = picture("product-" + product.id + ".png", product.color, 200, 200);
            if (product.statusColor != null) {
                product.statusIcon = picture("product-" + product.id + "-status.png", product.statusColor, 65, 65);
            }
            products.put(product.id, product);
        }
        for (ShopBanner banner : seed.shopBanners) {
            banner.photo = picture("shopbanner-" + banner.id + ".png", banner.color, 720, 240);
        }
        for (Notice notice : seed.notices) {
            notice.postTime = new Date(started.getTime() - (long) (notice.daysAgo * 24 * 3600 * 1000));
        }
        for (Venue venue : seed.venues) {
            venue.photo = picture("venue-" + venue.id + "-100x100.png", venue.color, 100, 100);
        }
        if (seed.itemHots.isEmpty() || seed.groups.isEmpty() || seed.ranks.isEmpty()) {
            throw new IllegalStateException("seed.json needs groups, ranks and item hots: the app cannot start without them");
        }
        computeRanking();
    }

    // ---- ids, files, passwords, sessions ------------------------------------------------------

    /** The next id of a kind: after every id the seed used for it. */
    long nextId(String kind) {
        Long last = counters.get(kind);
        if (last == null) {
            last = maxSeedId(kind);
        }
        counters.put(kind, last + 1);
        return last + 1;
    }

    private long maxSeedId(String kind) {
        long max = 0;
        if (kind.equals("user")) {
            for (Long id : users.keySet()) max = Math.max(max, id);
        } else if (kind.equals("item")) {
            for (Long id : items.keySet()) max = Math.max(max, id);
        } else if (kind.equals("comment")) {
            for (Long id : comments.keySet()) max = Math.max(max, id);
        } else if (kind.equals("tag")) {
            for (Long id : tags.keySet()) max = Math.max(max, id);
        } else if (kind.equals("vote")) {
            max = rules.firstVoteId - 1;
        }
        return max;
    }

    String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder out = new StringBuilder();
        for (byte b : data) {
            out.append(String.format("%02x", b & 0xFF));
        }
        return out.toString();
    }

    Pic picture(String name, String color, int width, int height) {
        Pic pic = new Pic();
        pic.color = color;
        pic.width = width;
        pic.height = height;
        makePicture(pic, name);
        return pic;
    }

    /** Makes the PNG of a seed picture and serves it under the name. */
    void makePicture(Pic pic, String name) {
        byte[] png = Images.png(pic.color, pic.width, pic.height);
        files.put(name, new StoredFile("image/png", png));
        pic.name = name;
        pic.url = FILES_URL + name;
    }

    /** Stores an uploaded picture; 400 when it is not a PNG, JPEG or GIF. */
    Pic upload(Request.Upload upload, String prefix) {
        Images.Info info = Images.read(upload.bytes);
        if (info == null) {
            throw ApiException.badRequest("Only PNG, JPEG and GIF pictures can be uploaded.");
        }
        Pic pic = new Pic();
        pic.name = prefix + "-" + nextId("file") + "-" + randomHex(4) + "." + info.extension;
        pic.url = FILES_URL + pic.name;
        pic.width = info.width;
        pic.height = info.height;
        files.put(pic.name, new StoredFile(info.contentType, upload.bytes));
        return pic;
    }

    static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Reply.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : digest) {
                out.append(String.format("%02x", b & 0xFF));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void setPassword(User user, String password) {
        user.salt = randomHex(16);
        user.passwordHash = sha256(user.salt + ":" + password);
    }

    static boolean checkPassword(User user, String password) {
        return user.passwordHash != null && password != null
                && user.passwordHash.equals(sha256(user.salt + ":" + password));
    }

    String newSession(User user) {
        String token = randomHex(20);
        sessions.put(token, user.id);
        return token;
    }

    /** The session user, or null when no session or an unknown one was sent. */
    User sessionUser(Request request) {
        String token = request.cookie("sessionid");
        Long userId = token == null ? null : sessions.get(token);
        return userId == null ? null : users.get(userId);
    }

    /** The session user; 401 when there is none. */
    User requireUser(Request request) {
        User user = sessionUser(request);
        if (user == null) {
            throw ApiException.unauthorized();
        }
        return user;
    }

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    User userByNickname(String nickname) {
        for (User user : users.values()) {
            if (user.nickname != null && user.nickname.equalsIgnoreCase(nickname)) {
                return user;
            }
        }
        return null;
    }

    User user(long id) {
        User user = users.get(id);
        if (user == null) {
            throw ApiException.notFound("The user");
        }
        return user;
    }

    Item item(long id) {
        Item item = items.get(id);
        if (item == null) {
            throw ApiException.notFound("The item");
        }
        return item;
    }

    Social social(long id) {
        Social social = socials.get(id);
        if (social == null) {
            throw ApiException.notFound("The social post");
        }
        return social;
    }

    Comment comment(long id) {
        Comment comment = comments.get(id);
        if (comment == null) {
            throw ApiException.notFound("The comment");
        }
        return comment;
    }

    Talk talk(long id) {
        Talk talk = talks.get(id);
        if (talk == null) {
            throw ApiException.notFound("The talk");
        }
        return talk;
    }

    Vote vote(long id) {
        Vote vote = votes.get(id);
        if (vote == null) {
            throw ApiException.notFound("The vote");
        }
        return vote;
    }

    Date hoursAgo(double hours) {
        return new Date(started.getTime() - (long) (hours * 3600 * 1000));
    }

    // ---- relations ----------------------------------------------------------------------------

    void follow(long followerId, long followeeId, Date since) {
        LinkedHashMap<Long, Date> followees = follows.get(followerId);
        if (followees == null) {
            followees = new LinkedHashMap<Long, Date>();
            follows.put(followerId, followees);
        }
        if (!followees.containsKey(followeeId)) {
            followees.put(followeeId, since);
        }
    }

    boolean isFollowing(long followerId, long followeeId) {
        LinkedHashMap<Long, Date> followees = follows.get(followerId);
        return followees != null && followees.containsKey(followeeId);
    }

    Set<Long> followeesOf(long userId) {
        LinkedHashMap<Long, Date> followees = follows.get(userId);
        return followees == null ? new LinkedHashSet<Long>() : new LinkedHashSet<Long>(followees.keySet());
    }

    List<Long> followersOf(long userId) {
        List<Long> followers = new ArrayList<Long>();
        for (Map.Entry<Long, LinkedHashMap<Long, Date>> entry : follows.entrySet()) {
            if (entry.getValue().containsKey(userId)) {
                followers.add(entry.getKey());
            }
        }
        return followers;
    }

    boolean blocked(long blockerId, long blockedId) {
        return blocks.contains(blockerId + ">" + blockedId);
    }

    List<Comment> commentsOf(String kind, long targetId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment comment : comments.values()) {
            if (comment.targetKind.equals(kind) && comment.targetId == targetId) {
                list.add(comment);
            }
        }
        return list;
    }

    /** Items of a board: an idol group, the Howdy board or a vote. */
    boolean isBoard(long groupId) {
        return groups.containsKey(groupId) || votes.containsKey(groupId) || groupId == rules.howdyGroupId;
    }

    /** Decodes a talk or wiki content id: group id * 100 + lang, or 100000000 + member id * 100 + lang (IdolMember). */
    boolean isContentId(long contentId) {
        long lang = contentId % 100;
        if (contentId <= 0 || lang > 3) {
            return false;
        }
        if (contentId >= 100000000L && members.containsKey(memberOf(contentId))) {
            return true;
        }
        return groups.containsKey(contentId / 100);
    }

    /** The member of a member's content id. */
    static long memberOf(long contentId) {
        return (contentId - 100000000L) / 100;
    }

    // ---- derived values -----------------------------------------------------------------------

    /** A user's fan score for a group: uploads count five, likes and comments given count one. */
    int fanScore(User user, long groupId) {
        int score = 0;
        for (Item item : items.values()) {
            if (item.groupId != groupId) {
                continue;
            }
            if (item.writerId == user.id) {
                score += 5;
            }
            if (item.likes.containsKey(user.id)) {
                score += 1;
            }
        }
        for (Comment comment : comments.values()) {
            if (comment.writerId == user.id && comment.targetKind.equals("item")) {
                Item item = items.get(comment.targetId);
                if (item != null && item.groupId == groupId) {
                    score += 1;
                }
            }
        }
        return score;
    }

    /** 2 gold, 1 silver, 0 none. */
    int fanLevel(User user, long groupId) {
        int score = fanScore(user, groupId);
        return score >= rules.goldFanScore ? 2 : score >= rules.silverFanScore ? 1 : 0;
    }

    int favoriteCount(long groupId, boolean member) {
        int count = 0;
        for (User user : users.values()) {
            if ((member ? user.favoriteMemberIds : user.favoriteGroupIds).contains(groupId)) {
                count++;
            }
        }
        return count;
    }

    int score(Item item) {
        return item.likes.size() * 3 + commentsOf("item", item.id).size() * 2;
    }

    /**
     * The popular ranking: items of the idol groups with at least one like or comment, by score.
     * The ranking before the last change gives prevRank; an item reaching the top three keeps its
     * best place in rankHistory and tells its writer in the feed.
     */
    List<Item> computeRanking() {
        List<Item> ranked = new ArrayList<Item>();
        for (Item item : items.values()) {
            if (groups.containsKey(item.groupId) && score(item) > 0) {
                ranked.add(item);
            }
        }
        java.util.Collections.sort(ranked, new java.util.Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                int byScore = score(b) - score(a);
                return byScore != 0 ? byScore : Long.compare(b.id, a.id);
            }
        });
        if (ranked.size() > rules.popularSize) {
            ranked = new ArrayList<Item>(ranked.subList(0, rules.popularSize));
        }
        Map<Long, Integer> ranks = new HashMap<Long, Integer>();
        for (int i = 0; i < ranked.size(); i++) {
            ranks.put(ranked.get(i).id, i + 1);
        }
        if (!ranks.equals(currentRanks)) {
            previousRanks = currentRanks;
            currentRanks = ranks;
            for (int i = 0; i < ranked.size() && i < 3; i++) {
                Item item = ranked.get(i);
                if (item.rankHistory == 0 || i + 1 < item.rankHistory) {
                    item.rankHistory = i + 1;
                    item.rankDate = new Date();
                    Feed feed = feed(4, 0, item.writerId, "Your photo " + item.name + " is number " + (i + 1) + " in the popular ranking.", 0);
                    feed.data = String.valueOf(i + 1);
                    feed.photos.add(item.photo);
                    feed.uris.add("kactorphotoping://item/" + item.id);
                }
            }
        }
        return ranked;
    }

    /**
     * Adds a feed row; recipient 0 writes a row only the feeder's followers see. The app puts the
     * feeder's nickname right before the text, so the text starts with a space.
     */
    Feed feed(int type, long feederId, long recipientId, String text, int point) {
        Feed feed = new Feed();
        feed.id = nextId("feed");
        feed.type = type;
        feed.feederId = feederId;
        feed.recipientId = recipientId;
        feed.text = " " + text;
        feed.point = point;
        feed.createTime = new Date();
        feeds.add(feed);
        return feed;
    }

    long latestFeedId(User user, boolean follow) {
        Set<Long> followees = followeesOf(user.id);
        long latest = 0;
        for (Feed feed : feeds) {
            boolean mine = feed.recipientId == user.id;
            boolean followed = feed.feederId != 0 && followees.contains(feed.feederId);
            if (follow ? followed : mine) {
                latest = Math.max(latest, feed.id);
            }
        }
        return latest;
    }

    long latestMessageId(User user) {
        long latest = 0;
        for (Message message : messages) {
            if (message.receiverId == user.id) {
                latest = Math.max(latest, message.id);
            }
        }
        return latest;
    }

    void mail(User user, String subject, String body, String link) {
        Mail mail = new Mail();
        mail.id = nextId("mail");
        mail.to = user.email;
        mail.subject = subject;
        mail.body = body;
        mail.link = link;
        mail.time = new Date();
        outbox.add(mail);
        System.out.println("[backend] mail to " + user.email + ": " + subject + (link == null ? "" : " " + link));
    }

    static String lower(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }
}
