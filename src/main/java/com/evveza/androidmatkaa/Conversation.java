package com.evveza.androidmatkaa;

/**
 * One chat in the chat list: who it is with, the last message and whether it is unread.
 */
public class Conversation {
    private final String name, mobile, lastMessage;
    private final boolean isNewMessage;

    public Conversation(String name, String mobile, String lastMessage, boolean isNewMessage) {
        this.name = name;
        this.mobile = mobile;
        this.lastMessage = lastMessage;
        this.isNewMessage = isNewMessage;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public boolean getIsNewMessage() {
        return isNewMessage;
    }
}
