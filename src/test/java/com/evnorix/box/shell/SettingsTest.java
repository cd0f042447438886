/*
 * Drives the settings screen through Robolectric against the host's backend. It seeds a 2048-byte
 * file in the app cache and reaches SettingActivity through the Mine tab's toolbar. It then checks
 * the version text, the cache-size format, the push switch and the clear-cache dialog. The push
 * switch is checked three ways: the saved isPush preference, the push agent's
 * foreground-notification flag, and whether a handled push message posts a notification. Every
 * test starts in setUp with the storage permission granted, and the last test denies it again to
 * see the settings screen request it.
 */
package com.evnorix.box.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.MainActivity;
import com.evnorix.box.activity.SettingActivity;
import com.evnorix.box.activity.TakePhotoActivity;
import com.evnorix.box.utils.SharedPrefsUtils;
import com.evnorix.box.widget.SwitchButton;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Settings: the version, the push switch, and the cache size and its clearing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AppHost.backend();
        // the user has allowed the storage permission the screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void settingsShowTheVersionSwitchPushAndClearTheCache() throws Exception {
        // A 2048-byte file makes the cache non-empty, so the size label shows a number rather than
        // the no_cache text that anEmptyCacheShowsNoCache expects.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg"))) {
            out.write(new byte[2048]);
        }
        // The screen is reached as a user would reach it: the Mine tab first, then the toolbar's
        // settings icon, and AppHost.next must find SettingActivity as the next start.
        MainActivity main = AppHost.launch();
        main.findViewById(R.id.id_tab_mine).performClick();
        main.findViewById(R.id.iv_toolbar_settting).performClick();
        SettingActivity settings = AppHost.next(main, SettingActivity.class);
        TextView cacheSize = settings.findViewById(R.id.cache_size);
        // The format check below would fail on an empty label, so the test waits for text before
        // asserting.
        AppHost.waitUntil(() -> cacheSize.getText().length() > 0);

        assertEquals("1.0", ((TextView) settings.findViewById(R.id.version_num)).getText().toString());
        // The label is passed as the failure message so a mismatch shows the actual text; for
        // example 2.000KB matches, while 2KB or 2.0KB does not, because exactly three decimals are
        // required.
        assertTrue(cacheSize.getText().toString(), cacheSize.getText().toString().matches("\\d+\\.\\d{3}KB"));

        SwitchButton push = settings.findViewById(R.id.switch_button);
        // Nothing has stored isPush yet, and getPreference below is given true as its default,
        // which matches this starting state.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse((boolean) SharedPrefsUtils.getPreference(settings, "push_data", "isPush", true));
        assertFalse(PushAgent.getInstance(settings).isNotificaitonOnForeground());
        // A newly opened SettingActivity must also show the switch off, so the choice has to
        // outlive this view and not just its checked state.
        assertFalse(((SwitchButton) AppHost.open(SettingActivity.class, null).findViewById(R.id.switch_button)).isChecked());
        // a push message while the app is in front: no notification with the switch off, one with it on
        String message = "{\"display_type\":\"notification\",\"body\":{\"title\":\"签到提醒\",\"text\":\"今天还没有签到哦\"}}";
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message goes straight to the push agent's handler as if it had arrived while the app
        // is in front, and the notification manager's shadow counts what was posted.
        PushAgent.getInstance(settings).getMessageHandler().handleMessage(settings, new UMessage(new JSONObject(message)));
        assertEquals(0, shadowOf(notifications).size());
        // Switching push back on must take effect without reopening the screen, so the same
        // message now posts exactly one notification.
        push.performClick();
        PushAgent.getInstance(settings).getMessageHandler().handleMessage(settings, new UMessage(new JSONObject(message)));
        assertEquals(1, shadowOf(notifications).size());

        settings.findViewById(R.id.clear_cache).performClick();
        // The confirmation dialog is the latest dialog Robolectric recorded, and nothing is
        // cleared until its ensure button is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ensure_button).performClick();
        AppHost.waitUntil(() -> settings.getString(R.string.no_cache).equals(cacheSize.getText().toString()));
        assertEquals(settings.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
        // The cache directory must be completely empty afterwards, and that includes the seeded
        // picture.jpg.
        assertEquals(0, RuntimeEnvironment.getApplication().getCacheDir().list().length);
    }

    @Test
    public void anEmptyCacheShowsNoCache() {
        // No file is seeded here, so the label is expected to show the no_cache string instead of
        // a size.
        SettingActivity settings = AppHost.open(SettingActivity.class, null);
        TextView cacheSize = settings.findViewById(R.id.cache_size);
        AppHost.waitUntil(() -> cacheSize.getText().length() > 0);
        assertEquals(settings.getString(R.string.no_cache), cacheSize.getText().toString());
    }

    @Test
    public void theStorageIsAskedForOnTheSettingsScreenAfterThePhotoPickerAskedForTheCamera() {
        // This undoes the grant from setUp, so the storage permission is missing from here on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TakePhotoActivity picker = AppHost.open(TakePhotoActivity.class, null);
        // The camera button on the picker is pressed while storage is denied, and then the picker
        // is closed; the request is expected later on the settings screen, not on the picker.
        picker.findViewById(R.id.btn_take).performClick();
        AppHost.close(picker);

        SettingActivity settings = AppHost.open(SettingActivity.class, null);
        // getLastRequestedPermission returns null when the activity made no request, which is the
        // case the assertNotNull message names.
        ShadowActivity.PermissionsRequest asked = shadowOf(settings).getLastRequestedPermission();
        assertNotNull("not asked on the settings screen", asked);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // The denial is delivered by hand with the request code the activity chose, so the
        // activity's own result handler runs and shows the no_permission toast.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(settings.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
    }
}
