package kr.cysavik.photoping.android.model;

import lombok.Data;

/**
 * A profile grid cell for one group: its name, the number of items the user uploaded for it and the
 * last uploaded photo.
 */
@Data
public class ArtistFolder {
    private String title;
    private int count;
    private Photo photo;
    private IdolGroup idolGroup;
}
