package kr.cysavik.photoping.android.model;

import lombok.Data;

/**
 * A row of a follower or followee list: the user and whether the session user follows them.
 */
@Data
public class FollowUser {
    private User user;
    private Follow follow;
}
