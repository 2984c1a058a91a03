/*
 * Data holder pairing an ItemRank with like state; Lombok @Data generates accessors.
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;

@Data
public class PopularItem {
	private ItemRank itemRank;
	
	private boolean liked;
	private int likeCount;
}
