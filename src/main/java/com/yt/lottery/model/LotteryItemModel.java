package com.yt.lottery.model;

/**
 * One news item of the lottery list. thumb is the image URL and content the article's HTML.
 */
public class LotteryItemModel {
    private String title;
    private String description;
    private String thumb;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumb() {
        return thumb;
    }

    public String getContent() {
        return content;
    }
}
