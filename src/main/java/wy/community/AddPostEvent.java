package wy.community;

/**
 * Posted when a post has been saved; subscribers check the tag before reloading.
 */
public class AddPostEvent {

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
