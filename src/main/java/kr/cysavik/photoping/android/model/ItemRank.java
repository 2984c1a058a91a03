/*
 * Plain Lombok holder pairing an item with its current and previous rank.
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;

@Data
public class ItemRank {
    private Item item;
    private int rank;
    private int prevRank;
}
