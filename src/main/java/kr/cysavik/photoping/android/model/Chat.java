package kr.cysavik.photoping.android.model;

import org.springframework.core.io.FileSystemResource;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A post on an idol's talk board. liked tells whether the session user likes it.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class Chat extends ChatAndMessage {
    private long id;
    private User writer;
    private int likeCount;
    private boolean liked;
    private String receiverNickname;

    /**
     * contentId picks the board (idol and language); receiverId is set for a reply.
     */
    @Data
    public static class Post {
        private String contentId;
        private String text;
        private String receiverId;
        private FileSystemResource photo;
    }
}
