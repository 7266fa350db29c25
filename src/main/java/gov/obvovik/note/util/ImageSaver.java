/*
 * Saves a Bitmap as a quality-100 JPEG into the DCIM collection through MediaStore. The row is
 * built with RELATIVE_PATH from Android 10 and with an absolute DATA path before that. After the
 * insert, the image is streamed into the row, and the row is deleted again if the write fails.
 */
package gov.obvovik.note.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片保存工具类。
 * 将Bitmap保存到相册，兼容Android 10+。
 */
public class ImageSaver {

    /**
     * Receives the path the image was meant to be saved at.
     */
    public interface SaveCallback {
        void onSaved(String filePath);
    }

    /**
     * 将Bitmap保存到相册。
     * @return 是否保存成功
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, SaveCallback callback) {
        // A millisecond timestamp names the file, for example 1234567890123.jpg.
        String fileName = System.currentTimeMillis() + ".jpg";
        OutputStream outputStream = null;
        boolean saved = false;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            String savedPath;
            // From Android 10 only the relative folder is given, and MediaStore places the file
            // itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                savedPath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM + File.separator + fileName
                ).getPath();
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            } else {
                savedPath = Environment.getExternalStorageDirectory().getPath()
                        + File.separator + Environment.DIRECTORY_DCIM + File.separator + fileName;
                values.put(MediaStore.Images.Media.DATA, savedPath);
            }
            ContentResolver contentResolver = context.getContentResolver();
            Uri insertUri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
            );
            if (insertUri != null) {
                try {
                    outputStream = contentResolver.openOutputStream(insertUri);
                    if (outputStream != null) {
                        // saved is true only if compress reports success.
                        saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }
                    }
                }
                // Deleting the row keeps an empty entry out of the gallery.
                if (!saved) {
                    contentResolver.delete(insertUri, null, null);
                }
            }
            // This runs even when saved is false or insert returned null, as long as no exception
            // occurred. It receives the computed path, not one read back from MediaStore.
            if (callback != null) {
                callback.onSaved(savedPath);
            }
            return saved;
        } catch (Exception e) {
            // Any exception, including one from flush or close, returns false without calling the
            // callback.
            e.printStackTrace();
            return false;
        }
    }
}
