package kr.cysavik.photoping.android.model;

import java.util.Date;

import lombok.Data;

/**
 * What a talk post (Chat) and a 1:1 message (Message) share. me is true when the session user sent
 * it.
 */
@Data
public class ChatAndMessage {
    private String text;
    private Photo photo;
    private Date sentTime;
    private boolean me;
}
