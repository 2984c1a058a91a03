/*
 * Namespace for log payload classes; Post holds a single type string.
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;

public class Log {
    @Data
    public static class Post {
        private String type;
    }
}
