package kr.cysavik.photoping.android.model;

import lombok.Data;

/**
 * The "error" object of an error reply: {"error":{"code":N,"message":"..."}}. The message is shown
 * to the user as it is.
 */
@Data
public class Error {
    private int code;
    private String message;
}
