// Stand-in for the Phoenix picker's picked file (com.guoxiaoxing.phoenix.core.model); no registry
// serves it.
package com.guoxiaoxing.phoenix.core.model;

/**
 * localPath is the picked file; compressPath is the file to show and upload.
 */
public class MediaEntity {
    private String localPath;
    private String compressPath;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
