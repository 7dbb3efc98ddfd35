package com.belnofen.splash;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Registered for DownloadManager.ACTION_DOWNLOAD_COMPLETE; opens the downloaded file with its
 * mime type.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The uri is null when the download failed, so there is nothing to open.
        Uri uri = manager.getUriForDownloadedFile(id);
        if (uri == null) {
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, manager.getMimeTypeForDownloadedFile(id));
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(view);
    }
}
