package kr.cysavik.photoping.android.model;

import lombok.Data;

/**
 * How many users favour the member with this id.
 */
@Data
public class MemberFavoriteCount {
    private long id;
    private int count;
}
