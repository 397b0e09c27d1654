/*
 * Deletes and saves gallery images through MediaStore, with branches by Android version. Single
 * deletion tries a direct delete first. When the system refuses, it hands back an IntentSender to
 * launch for the user's consent. Batch deletion uses the system delete request. Saving writes a
 * JPEG into Pictures/BlurBackground-DepthFocus and has MediaFileScanner index it. Failures are
 * printed and reported as a null return.
 */
package com.velradex.background.blur.depth.focus;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.os.BuildCompat;

import com.velradex.background.blur.depth.focus.media.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MediaSaver {

    /**
     * Deletes at the Media path parsed as a URI, selecting _ID equal to getDateTaken(). Returns
     * null when no SecurityException occurs. A SecurityException yields a consent IntentSender
     * only on API 29 and later, where both isAtLeastSdk(P) and the Q checks pass, and null
     * otherwise.
     */
    public static IntentSender deleteMedia(Context mContext, Media mediaItem) {
        IntentSender deleteRequest = null;
        try {
            mContext.getContentResolver().delete(Uri.parse(mediaItem.getPath()),
                    MediaStore.Images.ImageColumns._ID + "=?",
                    new String[]{mediaItem.getDateTaken().toString()});
        } catch (SecurityException e) {
            if (isAtLeastSdk(Build.VERSION_CODES.P)) {
                RecoverableSecurityException recoverableSecurityException = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    recoverableSecurityException = (RecoverableSecurityException) e;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    deleteRequest = recoverableSecurityException.getUserAction().getActionIntent().getIntentSender();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteRequest;
    }

    /**
     * Builds one system delete request covering every given item, available from API 30. On older
     * versions, or if parsing or the request throws, it returns null and deletes nothing.
     */
    public static IntentSender createBatchDeleteRequest(Context mContext, List<Media> selectedMediaItems) {
        try {
            List<Uri> urisToModify = new ArrayList<>();
            for (Media media : selectedMediaItems) {
                urisToModify.add(Uri.parse(media.getPath()));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                PendingIntent pendingIntent = MediaStore.createDeleteRequest(mContext.getContentResolver(), urisToModify);
                return pendingIntent.getIntentSender();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the device API level is strictly above sdk, except that 30 goes through
     * BuildCompat.isAtLeastR; isAtLeastSdk(28) is true only from API 29.
     */
    public static boolean isAtLeastSdk(Integer sdk) {
        return sdk == 30 ? BuildCompat.isAtLeastR() : Build.VERSION.SDK_INT > sdk;
    }

    /**
     * Returns the content URI of the saved JPEG, written at quality 90, or null if any step
     * throws.
     */
    public static Uri saveBitmapToGallery(Context mContext, Bitmap finalBitmap, long dtLong, String fileName) {
        try {
            ContentResolver contentResolver = mContext.getContentResolver();
            // From API 29 the row is inserted with IS_PENDING 1 and written through the resolver's
            // stream. It is then updated to IS_PENDING 0, so it becomes visible only once
            // complete.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File path = new File(Environment.DIRECTORY_PICTURES, "BlurBackground-DepthFocus");
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                // dtLong is in milliseconds, as DATE_TAKEN is; DATE_ADDED and DATE_MODIFIED are
                // in seconds.
                contentValues.put(MediaStore.Images.Media.DATE_ADDED, dtLong / 1000);
                contentValues.put(MediaStore.Images.Media.DATE_TAKEN, dtLong);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, dtLong / 1000);
                // DIRECTORY_PICTURES is the plain folder name "Pictures" here, so the relative
                // path becomes "Pictures/BlurBackground-DepthFocus/".
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, path + File.separator);
                contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
                Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                try {
                    OutputStream outputStream = contentResolver.openOutputStream(uri);
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    contentValues.clear();
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                    contentResolver.update(uri, contentValues, null, null);
                    new MediaFileScanner(mContext, uri.toString());
                    return uri;
                } catch (FileNotFoundException e2) {
                    e2.printStackTrace();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                return null;
            } else {
                File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BlurBackground-DepthFocus");
                if (!path.exists()) {
                    path.mkdirs();
                }
                String fileNameWithDtLong = dtLong + ".jpg";
                File mediaFile = new File(path, fileNameWithDtLong);
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.Media.DATA, mediaFile.getAbsolutePath());
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, dtLong + ".jpg");
                contentValues.put(MediaStore.Images.Media.DATE_ADDED, dtLong / 1000);
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, dtLong / 1000);
                Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try {
                    OutputStream outputStream = new FileOutputStream(mediaFile);
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    contentResolver.update(uri, contentValues, null, null);
                    new MediaFileScanner(mContext, mediaFile.getAbsolutePath());
                    return uri;
                } catch (FileNotFoundException e2) {
                    e2.printStackTrace();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
