/*
 * Holds a target id and status; isLiked is true only for exactly "liked".
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;

@Data
public class Like {
    private long targetId;
    private String status;

    public boolean isLiked() {
        return "liked".equals(status);
    }
}
