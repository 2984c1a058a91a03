package kr.cysavik.photoping.android.model;

import lombok.Data;

/**
 * Push registration form; deleteToken carries the previous registration id when it changed.
 */
@Data
public class DeviceInfo {
    private String deviceToken;
    private String deviceVersion;
    private String deviceType;
    private String ln;
    private String deleteToken;
}
