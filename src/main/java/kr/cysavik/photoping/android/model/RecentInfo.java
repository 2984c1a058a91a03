/*
 * Holds paired read and most recent ids for three streams, with Lombok-generated accessors.
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;

@Data
public class RecentInfo {
	private long myFeedReadId;
	private long myFeedRecentId;
	private long followFeedReadId;
	private long followFeedRecentId;
	private long messageReadId;
	private long messageRecentId;
}
