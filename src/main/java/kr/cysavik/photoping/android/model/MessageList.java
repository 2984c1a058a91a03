package kr.cysavik.photoping.android.model;

import lombok.Data;

/**
 * One conversation in the message list: the other user, the last message and the unread count.
 */
@Data
public class MessageList {
    private User targetUser;
    private Message lastChat;
    private boolean blocked;
    private int newChatCount;
}
