/*
 * Plain Lombok holder tying a media entry to its item, photo, URL and text.
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;

@Data
public class Media {
    private long id;
    private Item item;
    private Resource photo;
    private String type;
    private String url;
    private String title;
    private String description;
}
