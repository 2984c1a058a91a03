/*
 * Lombok data holder for a social account's email, nickname and photo URL.
 */
package kr.cysavik.photoping.android.model;

import lombok.Data;

@Data
public class SocialAccountInfo {
    private String email;
    private String nickname;
    private String photoUrl;
}
