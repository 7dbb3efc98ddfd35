// Stand-in for the Phoenix picker's options (com.guoxiaoxing.phoenix.core); no registry serves it.
// With no gallery screen, start() picks the newest pictures of the device's Pictures folder itself.
package com.guoxiaoxing.phoenix.core;

import android.content.Context;
import android.os.Environment;

import com.guoxiaoxing.phoenix.core.listener.OnPickerListener;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every option returns this builder. Only the pick numbers and the listener have an effect here;
 * the others shape the gallery screen, which this stand-in does not have.
 */
public class PhoenixOption {
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");

    private int maxPickNumber = 9;
    private int minPickNumber = 0;
    private OnPickerListener onPickerListener;

    public PhoenixOption theme(String theme) {
        return this;
    }

    public PhoenixOption fileType(int fileType) {
        return this;
    }

    public PhoenixOption maxPickNumber(int maxPickNumber) {
        this.maxPickNumber = maxPickNumber;
        return this;
    }

    public PhoenixOption minPickNumber(int minPickNumber) {
        this.minPickNumber = minPickNumber;
        return this;
    }

    public PhoenixOption spanCount(int spanCount) {
        return this;
    }

    public PhoenixOption pickMode(int pickMode) {
        return this;
    }

    public PhoenixOption enablePreview(boolean enablePreview) {
        return this;
    }

    public PhoenixOption enableCamera(boolean enableCamera) {
        return this;
    }

    public PhoenixOption enableAnimation(boolean enableAnimation) {
        return this;
    }

    public PhoenixOption enableCompress(boolean enableCompress) {
        return this;
    }

    public PhoenixOption thumbnailHeight(int thumbnailHeight) {
        return this;
    }

    public PhoenixOption thumbnailWidth(int thumbnailWidth) {
        return this;
    }

    public PhoenixOption enableClickSound(boolean enableClickSound) {
        return this;
    }

    public PhoenixOption videoSecond(int videoSecond) {
        return this;
    }

    public PhoenixOption onPickerListener(OnPickerListener onPickerListener) {
        this.onPickerListener = onPickerListener;
        return this;
    }

    /**
     * Takes up to maxPickNumber pictures, newest first, and hands them to the listener; fewer than
     * minPickNumber is a failure.
     */
    public void start(Context context, int type) {
        List<File> images = new ArrayList<>();
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && IMAGE_TYPES.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                    images.add(file);
                }
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        if (images.size() < minPickNumber) {
            onPickerListener.onPickFailed("图片不足" + minPickNumber + "张");
            return;
        }
        List<MediaEntity> pickList = new ArrayList<>();
        for (File image : images.subList(0, Math.min(maxPickNumber, images.size()))) {
            MediaEntity mediaEntity = new MediaEntity();
            mediaEntity.setLocalPath(image.getAbsolutePath());
            mediaEntity.setCompressPath(image.getAbsolutePath());
            pickList.add(mediaEntity);
        }
        onPickerListener.onPickSuccess(pickList);
    }
}
