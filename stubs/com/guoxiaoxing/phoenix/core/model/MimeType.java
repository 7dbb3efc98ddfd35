// Stand-in for the Phoenix picker's file types (com.guoxiaoxing.phoenix.core.model); no registry
// serves it.
package com.guoxiaoxing.phoenix.core.model;

public class MimeType {

    /**
     * Pictures and videos.
     */
    public static int ofAll() {
        return 0;
    }
}
