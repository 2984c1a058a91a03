/*
 * Holds a wiki entry with its vote total and the user's own vote, while the nested Post carries a
 * new entry's fields, its photo as a file system resource.
 */
package kr.cysavik.photoping.android.model;

import org.springframework.core.io.FileSystemResource;

import lombok.Data;
import lombok.EqualsAndHashCode;

// Equality is by id only
@Data
@EqualsAndHashCode(of = "id")
public class Wiki {
    private long id;
    private String text;
    private Photo photo;
    private User writer;
    private int voteScore;
    private boolean isNew;
    private int myVoteScore;

    @Data
    public static class Post {
        private String contentId;
        private String text;
        private FileSystemResource photo;
    }
}
