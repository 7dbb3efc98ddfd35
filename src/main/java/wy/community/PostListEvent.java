package wy.community;

/**
 * Posted when a post changes so post lists reload; subscribers check the tag.
 */
public class PostListEvent {

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
