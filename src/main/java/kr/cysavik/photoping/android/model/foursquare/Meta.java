package kr.cysavik.photoping.android.model.foursquare;

import lombok.Data;

/**
 * code is the HTTP-like status of the call, 200 on success.
 */
@Data
public class Meta {
    private int code;
}
