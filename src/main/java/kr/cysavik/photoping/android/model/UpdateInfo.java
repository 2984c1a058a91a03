/*
 * Lombok data holder with a key and five string value slots, accessors generated.
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;

@Data
public class UpdateInfo {
    private String key;
    private String value1;
    private String value2;
    private String value3;
    private String value4;
    private String value5;

}
