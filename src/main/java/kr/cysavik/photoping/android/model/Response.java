package kr.cysavik.photoping.android.model;

import java.util.List;

import lombok.Data;

/**
 * The one reply envelope of the service. Every key is optional; a reply carries only the keys of
 * its call. Error replies carry error (and, for an unknown social account, socialAccountInfo).
 * next is the paging cursor of a list reply, absent or empty on the last page. maintenance and
 * alert are server state messages.
 */
@Data
public class Response {
    private Error error;
    private SocialAccountInfo socialAccountInfo;
    private String next;
    private ServerMessage maintenance;
    private ServerMessage alert;

    private Account account;
    private boolean emailVerified;
    private int flag;

    private User user;
    private UserDetail userDetail;
    private List<User> users;
    private List<User> recommendUsers;
    private List<Follow> follows;

    private Item item;
    private List<Item> items;
    private List<ItemRank> itemRanks;
    private int totalItemCount;
    private String thumbnailUrl;
    private List<Nameplate> nameplates;
    private List<Tag> tags;
    private List<Comment> comments;

    private Like like;
    private List<Like> likes;

    private Social social;
    private List<Social> socials;

    private List<Chat> talks;
    private List<Message> chats;
    private List<MessageList> chatLists;

    private List<Feed> feeds;
    private List<Notice> notices;
    private List<Megaphone> megaphones;
    private List<Link> links;
    private List<Product> products;
    private List<ShopBanner> shopBanners;

    private int favoriteCount;
    private List<MemberFavoriteCount> memberFavoriteCounts;
    private long recentTalkId;
    private long recentSocialId;
    private long recentWikiId;

    private IdolGroup idolGroup;
    private List<IdolGroup> idolGroups;
    private String idolGroupVer;
    private List<IdolMember> idolMembers;
    private String idolMemberVer;
    private List<IdolGroupRank> idolGroupRanks;
    private String idolGroupRankVer;
    private List<ItemHot> itemHots;
    private String itemHotVer;
    private List<SearchInfo> searchInfos;
    private String searchInfoVer;
    private List<UpdateInfo> updateInfos;
}
