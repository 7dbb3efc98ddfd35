package com.yt.lottery.event;

/**
 * Posted after the nickname, signature or avatar of the current user is saved. The tag names the
 * field that changed.
 */
public class EditInfoEvent {
    private String tag;
    private String content;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
