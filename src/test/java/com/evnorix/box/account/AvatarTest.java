/*
 * Drives EditDataActivity's avatar flow end to end under Robolectric: the test plays the camera,
 * the album and the permission dialog by feeding results into the activity's shadow, and opens
 * uCrop's activity itself from the intent the app started. Assertions then read the backend
 * replacement's user row and stored file, and the login_data preferences.
 */
package com.evnorix.box.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.EditDataActivity;
import com.evnorix.box.activity.MainActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stub.backend.Backend;

/**
 * A new avatar: the camera's or the album's picture (given back as the host gives an activity
 * result), cropped in uCrop's screen, uploaded to ApiConfig.UPLOAD_FILE_URL and saved with the profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AvatarTest {
    private MainActivity main;
    private EditDataActivity edit;

    @Before
    public void setUp() {
        AppHost.backend();
        // Each test starts logged in as seed user 1 on the Mine tab, with its profile loaded, and
        // the edit screen opened from there.
        AppHost.loggedInAs("1");
        main = AppHost.launch();
        View mineTab = main.getWindow().getDecorView();
        main.findViewById(R.id.id_tab_mine).performClick();
        AppHost.waitUntil(() -> AppHost.texts(mineTab).contains("爱玩游戏的小明"));
        edit = openEdit();
    }

    private EditDataActivity openEdit() {
        main.findViewById(R.id.iv_mf_edit).performClick();
        // next checks that the edit icon started EditDataActivity and opens it from that very
        // intent, extras included.
        return AppHost.next(main, EditDataActivity.class);
    }

    /** Taps the photo row and then this button of its dialog. */
    private void choose(int button) {
        edit.findViewById(R.id.rl_eda_photo).performClick();
        // The dialog is found as the latest one shown, so no other dialog may appear between the
        // tap and this lookup.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void aPhotoIsCroppedUploadedAndShownOnTheMineTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choose(R.id.btn_take);
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        // The photo comes back as a bitmap in the "data" extra, the form ACTION_IMAGE_CAPTURE
        // returns when no output Uri is given; here a solid 120x160 picture.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // The app answers the photo with a second start for result, the crop, which the test opens
        // itself as the system would.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        UCropActivity cropScreen = AppHost.open(UCropActivity.class, crop.intent);
        UCropView cropView = (UCropView) cropScreen.findViewById(com.yalantis.ucrop.R.id.ucrop);
        AppHost.waitUntil(() -> cropView.getCropImageView().getDrawable() != null);
        AppHost.advance(100);
        // Taps the crop action as a menu click; uCrop then finishes with a result, which is handed
        // back to the edit screen by hand.
        shadowOf(cropScreen).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        AppHost.waitUntil(cropScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());

        edit.findViewById(R.id.tv_toolbar_release).performClick();
        AppHost.waitUntil(edit::isFinishing);

        String path = Backend.row("users", "1").get("cover").getAsString();
        // The seed cover path must have been replaced by the uploaded one.
        assertNotEquals("/Uploads/avatar/1.png", path);
        // The stored file must begin with the PNG signature: byte 0x89 followed by the letters P,
        // N, G.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Backend.file(path), 4));
        // Local login data must hold the same path as the server row.
        assertEquals(path, RuntimeEnvironment.getApplication().getSharedPreferences("login_data", Context.MODE_PRIVATE)
                .getString("user_pic", ""));
        // back on the Mine tab, the profile it loads again holds the new picture, which its edit icon hands on
        AppHost.back(main);
        // Waits until the Mine tab's reload is over, that is, no OkHttp call is still running.
        AppHost.waitUntil(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // The edit icon passes the avatar path as the iconUrl extra, so this shows the Mine tab
        // picked up the new path.
        assertEquals(path, openEdit().getIntent().getStringExtra("iconUrl"));
    }

    @Test
    public void theAlbumAsksForStorageAndItsPictureGoesToTheCrop() throws Exception {
        choose(R.id.btn_photo);
        // With storage not granted, the album choice asks for WRITE_EXTERNAL_STORAGE alone.
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // The answer goes straight to the activity's callback with the request's own code; a
        // denial shows this toast.
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("授权失败！", ShadowToast.getTextOfLatestToast());

        // A grant under the same request code then opens the picker for any image type.
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        assertEquals("image/*", album.intent.getType());
        // A real 64x64 PNG is written to the cache dir and returned as a file Uri, as an album app
        // would return it.
        File picture = new File(edit.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(picture), crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
    }
}
