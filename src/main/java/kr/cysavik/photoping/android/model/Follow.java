package kr.cysavik.photoping.android.model;

import lombok.Data;

/**
 * Follow state of one user: status "following" or "nonfollowing".
 */
@Data
public class Follow {
    private String status;

    /**
     * Only the exact lowercase "following" counts; null or any other status gives false.
     */
    public boolean isFollowing() {
        return "following".equals(status);
    }
}
