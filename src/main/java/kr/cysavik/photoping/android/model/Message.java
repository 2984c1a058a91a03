package kr.cysavik.photoping.android.model;

import org.springframework.core.io.FileSystemResource;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A 1:1 message.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class Message extends ChatAndMessage {
    private long senderId;

    @Data
    public static class Post {
        private String text;
        private FileSystemResource photo;
    }
}
