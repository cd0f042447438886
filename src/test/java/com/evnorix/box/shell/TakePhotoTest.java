/*
 * Exercises TakePhotoActivity the way a caller uses it. A plain activity starts it for a result
 * with request code 7, and each button makes the picker start a camera, gallery or crop activity.
 * The test answers that activity itself through Robolectric's shadow. Before every test, a stub
 * media provider is registered under the MediaStore authority and external storage is reported
 * mounted; two tests later report it removed to reach the SD-card messages. A successful run
 * finishes the picker with result code 1001 and the path of head.jpg under gamebox/pic on external
 * storage. Cancelling returns the same code with a fixed text in place of a path.
 */
package com.evnorix.box.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.TakePhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** TakePhotoActivity started for a result, as a caller would; the camera, gallery and crop results come back as the host gives them. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {

    /**
     * caller starts the picker and picker is the activity under test; setUp builds both again for
     * every test.
     */
    private Activity caller;
    private TakePhotoActivity picker;

    @Before
    public void setUp() {
        AppHost.backend();
        // Without a provider under the MediaStore authority, the scan_file call described on
        // MediaScanner would have nothing to answer it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera permission is granted up front because aTakenPictureIsCroppedSavedAndReturned
        // expects the capture intent right after the click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(caller, TakePhotoActivity.class), 7);
        picker = AppHost.next(caller, TakePhotoActivity.class);
    }

    /**
     * The device's media provider, as far as a camera intent needs it: since Android 11 starting
     * one converts a file output Uri of an app that targets an older SDK to a content Uri by a
     * "scan_file" call.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call gets the same content Uri under EXTRA_STREAM, whatever its method or
            // argument; the other operations return null or 0 because the camera intent needs none
            // of them.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The activity the picker started answers with this result, as the camera, gallery or crop app would. */
    private Intent answer(String action, int resultCode, Intent data) {
        // Each call consumes one started activity, so two calls in a row answer the camera or
        // gallery step and then the crop step; an unexpected action fails here and names the
        // action that was started.
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(action, started.getAction());
        // The result reaches the picker with the request code of that start, and the started
        // Intent is returned so a test can read its data Uri.
        shadowOf(picker).receiveResult(started, resultCode, data);
        return started;
    }

    private Intent cropped() {
        // The crop answer is a 480 by 300 ARGB_8888 bitmap under the extra named data.
        return new Intent().putExtra("data", Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888));
    }

    private void assertReturnedThePicture() {
        assertTrue(picker.isFinishing());
        // 1001 is the result code for both a returned picture and a cancel, as
        // cancellingReturnsTheCancelText also shows; the filePath extra is what differs.
        assertEquals(1001, shadowOf(picker).getResultCode());
        String path = shadowOf(picker).getResultIntent().getStringExtra("filePath");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "gamebox/pic/head.jpg").getPath(), path);
        // A non-zero length shows the cropped bitmap was written, not merely an empty file
        // created.
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void aTakenPictureIsCroppedSavedAndReturned() {
        picker.findViewById(R.id.btn_take).performClick();
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        // The crop step of a taken photo is given a file Uri, so its path names a local file whose
        // folder and suffix are checked next.
        File photo = new File(answer("com.android.camera.action.CROP", Activity.RESULT_OK, cropped()).getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "gamebox/pic"), photo.getParentFile());
        assertTrue(photo.getName(), photo.exists() && photo.getName().endsWith(".jpg"));
        assertReturnedThePicture();
    }

    @Test
    public void aChosenPictureIsCroppedSavedAndReturned() {
        picker.findViewById(R.id.btn_photo).performClick();
        Uri chosen = Uri.parse("content://media/external/images/media/12");
        answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(chosen));
        // For a gallery pick, the crop step receives the chosen content Uri itself.
        assertEquals(chosen, answer("com.android.camera.action.CROP", Activity.RESULT_OK, cropped()).getData());
        assertReturnedThePicture();
    }

    @Test
    public void aCropThatFindsNoCardGivesTheCodesMessage() {
        picker.findViewById(R.id.btn_photo).performClick();
        answer(Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/12")));
        // Storage is removed between the gallery answer and the crop answer, so only the saving of
        // the cropped image meets the missing card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        answer("com.android.camera.action.CROP", Activity.RESULT_OK, cropped());
        assertEquals("请检查SD卡是否可用", ShadowToast.getTextOfLatestToast());
        // The picker stays open and sets no result after this message.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void cancellingReturnsTheCancelText() {
        picker.findViewById(R.id.btn_cancel).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(1001, shadowOf(picker).getResultCode());
        // filePath carries this fixed text instead of a path.
        assertEquals("返回或者触摸消失", shadowOf(picker).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    public void withoutAnSdCardTheCodesMessageShows() {
        // Storage is removed before the take button is pressed; the test checks only that the
        // message was shown at some point, not what else the picker started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        picker.findViewById(R.id.btn_take).performClick();
        assertTrue(ShadowToast.showedToast("没有找到SD卡，请检查SD卡是否存在"));
    }
}
