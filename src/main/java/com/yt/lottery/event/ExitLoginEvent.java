package com.yt.lottery.event;

/**
 * Posted after the user logs out from the mine page.
 */
public class ExitLoginEvent {
    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
