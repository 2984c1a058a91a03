package kr.cysavik.photoping.android.model;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * A feed row. type 4 is a popular selection (data "1", "2" or "3" picks its icon), 91 an admin
 * notice, anything else a plain row. uris are the deep links the row (or each photo) opens.
 */
@Data
public class Feed {
    private int type;
    private User feeder;
    private String text;
    private Date createTime;
    private int point;
    private List<Photo> photos;
    private String data;
    private List<String> uris;
}
