/*
 * Helpers for files on shared external storage and for in-memory image bytes. They create a file
 * under the external storage root and return its file URI, write a byte array to a path, check
 * whether storage is mounted, and encode a bitmap as PNG bytes.
 */
package com.evnorix.box.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地存储工具类
 */

public class StorageUtils {


    public static Uri createExternalFile(String path, String filename) throws IOException {
        // path is relative to the external storage root; an existing directory or file is reused
        // as is, and an IOException from createNewFile goes to the caller.
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, filename);
        if (!file.exists()) {
            file.createNewFile();
        }
        return Uri.fromFile(file);
    }

    public static void saveBytesToFile(byte[] bytes, String filePath) {
        BufferedOutputStream out = null;
        try {
            File file = new File(filePath);
            // Every missing parent directory is created before the stream opens; an existing file
            // is overwritten, and any failure is only logged.
            file.getParentFile().mkdirs();
            out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    // Closing the buffered stream also flushes its buffer to the file.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Writing after close still works, because closing a ByteArrayOutputStream has no effect;
        // PNG is lossless, so the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }
}
