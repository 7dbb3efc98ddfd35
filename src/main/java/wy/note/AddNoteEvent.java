package wy.note;

/**
 * Posted when a note has been saved; subscribers check the tag before reloading.
 */
public class AddNoteEvent {

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
