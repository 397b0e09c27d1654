/*
 * Asks the system media scanner to index one file: the constructor connects, the connection
 * callback requests a scan of the stored path, and the completion callback disconnects, so
 * creating an instance is all a caller does.
 */
package com.velradex.background.blur.depth.focus;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaFileScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    private String filePath;
    private MediaScannerConnection scanner;


    public MediaFileScanner(Context context, String filePath) {
        this.filePath = filePath;
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        scanner.scanFile(filePath, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
    }

}
