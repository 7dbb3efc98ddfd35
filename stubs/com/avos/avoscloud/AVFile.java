// Stands in for the LeanCloud SDK and its service: a file that saving copies into the stand-in's
// storage, after which its url is the file:// URL of the copy.
package com.avos.avoscloud;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AVFile {

    final String name;
    private String url;
    private File localFile;

    AVFile(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
        File file = new File(absoluteLocalPath);
        if (!file.isFile()) {
            throw new FileNotFoundException(absoluteLocalPath);
        }
        AVFile avFile = new AVFile(name, null);
        avFile.localFile = file;
        return avFile;
    }

    public String getUrl() {
        return url;
    }

    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        synchronized (AVOSCloud.LOCK) {
            try {
                upload();
            } catch (AVException e) {
                error = e;
            }
        }
        final AVException e = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    // Copies the local file once; a file read from a row already has its url.
    void upload() throws AVException {
        if (url != null) {
            return;
        }
        File folder = new File(AVOSCloud.dir, "files");
        folder.mkdirs();
        File copy = new File(folder, AVOSCloud.newId() + "_" + name);
        try (InputStream in = new FileInputStream(localFile); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            throw new AVException(1, e.getMessage());
        }
        url = Uri.fromFile(copy).toString();
    }
}
