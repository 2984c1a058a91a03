/*
 * Plain Lombok holder linking a like record's id to its item.
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;

@Data
public class LikeItemData {
    private long id;
    private Item item;
}
