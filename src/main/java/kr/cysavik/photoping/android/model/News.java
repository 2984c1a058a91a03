/*
 * Plain data holder for one news entry; Lombok @Data generates its accessors, equals and toString.
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;

@Data
public class News {
	private long id;
	private int type;

	private String url;

	private String content;
	private String provider;

	// 해당 뉴스와 관련된 photo object..
	private Photo photo;

	private String reference;
}
