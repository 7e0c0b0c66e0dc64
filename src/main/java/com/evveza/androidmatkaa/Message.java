/*
 * Immutable value for one chat message as ChatScreen parses it: text, a time label, an attachment
 * type and relative path, a duration, a thumbnail and whether the admin sent it. Every field
 * except fromAdmin is kept as the server's string, unconverted.
 */
package com.evveza.androidmatkaa;

/**
 * One chat message: text, or an attachment ("image", "audio" or "video") whose path is relative
 * to constant.prefix.
 */
public class Message {
    /**
     * Set once in the constructor; formatted_time is a ready display string, not a time value.
     */
    private final String content, formatted_time, attachmentType, attachmentUrl, duration, thumbnail;
    private final boolean fromAdmin;

    public Message(String content, String formatted_time, String attachmentType, String attachmentUrl,
                   String duration, String thumbnail, boolean fromAdmin) {
        this.content = content;
        this.formatted_time = formatted_time;
        this.attachmentType = attachmentType;
        this.attachmentUrl = attachmentUrl;
        this.duration = duration;
        this.thumbnail = thumbnail;
        this.fromAdmin = fromAdmin;
    }

    public String getContent() {
        return content;
    }

    public String getFormatted_time() {
        return formatted_time;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getDuration() {
        return duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * True only when ChatScreen read "1" for from_admin.
     */
    public boolean isFromAdmin() {
        return fromAdmin;
    }
}
