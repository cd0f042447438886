/*
 * Starts three system activities for a result, each with its own request code. The caller's
 * onActivityResult must tell them apart by that code and read each result where it lands: the file
 * at uri, the data Uri, or the "data" extra.
 */
package com.evnorix.box.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 拍照、相册与裁剪。The results come back to onActivityResult with request code 1 (photo
 * taken), 2 (picture chosen, its Uri in the data) and 3 (cropped, the Bitmap in the extra "data").
 */
public class ImageUtils {

    /**
     * 拍照，照片写到uri
     */
    public static void takePicture(Activity activity, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera writes the full picture to uri instead of returning
        // it, so the caller reads the file rather than the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 打开相册
     */
    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 2);
    }

    /**
     * 裁剪图片，裁剪框的比例与结果的大小都是width x height
     */
    public static void cropImage(Activity activity, Uri uri, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        // return-data puts the cropped Bitmap into the result Intent itself, so the size of that
        // Intent grows with width times height.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, 3);
    }
}
