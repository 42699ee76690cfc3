/*
 * Creates a uniquely named empty image file in a subdirectory of the app's external cache and
 * returns its file Uri.
 */
package com.norvano.calnovel.util;

import android.net.Uri;
import android.os.Environment;

import com.norvano.calnovel.App;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static Uri createTempImageUri(String imageFormat, String dir) throws IOException {
        if (!isSdCardMounted()) {
            throw new IOException("SD card not mounted");
        }
        File directory = new File(App.instance.getExternalCacheDir(), dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // With imageFormat "jpg", the name starts with "tmp_image_" and ends with ".jpg", and
        // createTempFile adds the unique middle part.
        return Uri.fromFile(File.createTempFile("tmp_image_",
                "." + imageFormat, directory));
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }
}
