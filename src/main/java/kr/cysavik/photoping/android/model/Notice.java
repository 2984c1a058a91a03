/*
 * Data holder for one notice entry; Lombok @Data generates getters, setters, equals and toString.
 */
package kr.cysavik.photoping.android.model;

import java.util.Date;

import lombok.Data;

@Data
public class Notice {
	private long id;
	private boolean isNew;
	private String title;
	private String webUrl;
	private Date postTime;
}
