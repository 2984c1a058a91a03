/*
 * Plain Lombok holder for a link's url, language tag and name.
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;

@Data
public class Link {
    private String url;
    private String lang;
    private String name;
}
