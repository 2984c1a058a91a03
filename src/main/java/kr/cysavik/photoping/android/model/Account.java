package kr.cysavik.photoping.android.model;

import org.springframework.core.io.FileSystemResource;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The session user's own account. emailVerifySentTime is a string in the server time format;
 * megaphone maps a megaphone type to the number the user holds.
 *
 * The nested classes are request forms. They are sent through QueryStringBuilder, which reads only
 * the fields each form declares itself and lower-cases their names (deviceToken goes as
 * devicetoken), so every form declares all of its fields.
 */
@Data
public class Account {
    private long id;
    private String email;
    private String nickname;
    private Photo photo;
    private boolean emailVerified;
    private String emailVerifySentTime;
    private boolean hasPassword;
    private String facebookId;
    private String facebookName;
    private String twitterId;
    private String twitterName;
    private String weiboId;
    private String weiboName;
    private List<Long> favoriteIdolGroupIds;
    private List<UserIdolGroupStat> favoriteIdolGroupStats;
    private List<UserIdolMemberStat> favoriteIdolMemberStats;
    private List<Long> goldFanLevelGroupIds;
    private List<Long> silverFanLevelGroupIds;
    private Map<String, Integer> megaphone;
    private RecentInfo recentInfo;
    private int heartPoint;

    @Data
    public static class Join {
        private String email;
        private String password;
        private String nickname;
        private String deviceToken;
        private String deviceVersion;
        private String deviceType;
        private String ln;
        private FileSystemResource photo;
    }

    @Data
    public static class FacebookJoin {
        private String accesstoken;
        private String email;
        private String nickname;
        private String deviceToken;
        private String deviceVersion;
        private String deviceType;
        private String ln;
        private FileSystemResource photo;
    }

    @Data
    public static class TwitterJoin {
        private String accesstoken;
        private String accesstokenSecret;
        private String email;
        private String nickname;
        private String deviceToken;
        private String deviceVersion;
        private String deviceType;
        private String ln;
        private FileSystemResource photo;
    }

    @Data
    public static class WeiboJoin {
        private String accesstoken;
        private String uid;
        private String email;
        private String nickname;
        private String deviceToken;
        private String deviceVersion;
        private String deviceType;
        private String ln;
        private FileSystemResource photo;
    }

    /**
     * Also the form of linkFacebook, which sets only accesstoken.
     */
    @Data
    public static class FacebookLogin {
        private String accesstoken;
        private String deviceToken;
        private String deviceVersion;
        private String deviceType;
        private String ln;
    }

    /**
     * Also the form of linkTwitter, which sets only the two tokens.
     */
    @Data
    public static class TwitterLogin {
        private String accesstoken;
        private String accesstokenSecret;
        private String deviceToken;
        private String deviceVersion;
        private String deviceType;
        private String ln;
    }

    /**
     * Also the form of linkWeibo, which sets only accesstoken and uid.
     */
    @Data
    public static class WeiboLogin {
        private String accesstoken;
        private String uid;
        private String deviceToken;
        private String deviceVersion;
        private String deviceType;
        private String ln;
    }

    /**
     * prevPW is set only when the account already has a password.
     */
    @Data
    public static class Password {
        private String prevPW;
        private String newPW;
    }

    /**
     * The notification bit mask as a decimal string.
     */
    @Data
    public static class Flag {
        private String flag;
    }
}
