/*
 * Checks EditDataActivity's save against the backend replacement: what is typed and picked reaches
 * the user row and shows again on the Mine tab and on a fresh edit screen, while local checks and
 * a server refusal leave the row unchanged. Set-up resets the backend, logs in as seed user 1 and
 * opens the edit screen from the Mine tab.
 */
package com.evnorix.box.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.EditDataActivity;
import com.evnorix.box.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stub.backend.Backend;

/** Edit profile (EditDataActivity → User.Edit_info), opened from the Mine tab's edit icon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditProfileTest {
    private MainActivity main;
    private View mineTab;
    private EditDataActivity edit;

    @Before
    public void setUp() {
        AppHost.backend();
        AppHost.loggedInAs("1");
        main = AppHost.launch();
        mineTab = main.getWindow().getDecorView();
        main.findViewById(R.id.id_tab_mine).performClick();
        AppHost.waitUntil(() -> AppHost.texts(mineTab).contains("爱玩游戏的小明"));
        edit = openEdit();
    }

    private EditDataActivity openEdit() {
        main.findViewById(R.id.iv_mf_edit).performClick();
        return AppHost.next(main, EditDataActivity.class);
    }

    /**
     * Replaces the field's text whole through setText, without typing key by key.
     */
    private void type(int id, String text) {
        ((EditText) edit.findViewById(id)).setText(text);
    }

    @Test
    public void nameSignaturePhoneAndBirthdayAreStoredAndShownBack() {
        // On opening, the edit screen shows the seed row's name, signature, birthday and mobile.
        assertTrue(AppHost.texts(edit.getWindow().getDecorView())
                .containsAll(Arrays.asList("小明", "爱玩游戏的小明", "1995-05-01", "13800000001")));
        type(R.id.et_eda_nike, "小明同学");
        type(R.id.et_eda_sign, "今天也在玩");
        type(R.id.et_eda_phonecode, "13900000009");
        edit.findViewById(R.id.rl_eda_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 with day 2 is what the screen shows as
        // 2000-01-02.
        picker.updateDate(2000, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the screen shows the picked birthday before saving.
        AppHost.waitUntil(() -> AppHost.texts(edit.getWindow().getDecorView()).contains("2000-01-02"));
        edit.findViewById(R.id.tv_toolbar_release).performClick();
        AppHost.waitUntil(edit::isFinishing);

        // Every changed field must be in the server's user row, the birthday in the same
        // year-month-day form.
        JsonObject me = Backend.row("users", "1");
        assertEquals("小明同学", me.get("username").getAsString());
        assertEquals("今天也在玩", me.get("signature").getAsString());
        assertEquals("13900000009", me.get("mobile").getAsString());
        assertEquals("2000-01-02", me.get("birthday").getAsString());

        // Coming back to MainActivity loads the profile again, so the new name and signature show
        // on the Mine tab.
        AppHost.back(main);
        AppHost.waitUntil(() -> AppHost.texts(mineTab).containsAll(Arrays.asList("小明同学", "今天也在玩")));
        // A second edit screen must start with the saved phone and birthday.
        edit = openEdit();
        assertTrue(AppHost.texts(edit.getWindow().getDecorView()).containsAll(Arrays.asList("13900000009", "2000-01-02")));
    }

    @Test
    public void emojiAndTheServersRefusalKeepTheProfile() {
        // The escapes form one surrogate pair, a character outside the basic plane; the name check
        // rejects it before any request, so the toast is read at once.
        type(R.id.et_eda_nike, "小明\uD83D\uDE00");
        edit.findViewById(R.id.tv_toolbar_release).performClick();
        assertEquals("名字不能包含表情哦", ShadowToast.getTextOfLatestToast());
        type(R.id.et_eda_nike, "小明");
        type(R.id.et_eda_sign, "爱玩\uD83C\uDFAE");
        edit.findViewById(R.id.tv_toolbar_release).performClick();
        assertEquals("签名不能包含表情哦", ShadowToast.getTextOfLatestToast());

        // a name another user has: the server refuses and the screen shows its message
        type(R.id.et_eda_nike, "阿花");
        type(R.id.et_eda_sign, "换个签名");
        // This refusal comes from the server, so the test polls for its toast instead of reading
        // it at once.
        edit.findViewById(R.id.tv_toolbar_release).performClick();
        AppHost.waitUntil(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open and the row keeps the seed name and signature,
        // although the signature was changed as well.
        assertFalse(edit.isFinishing());
        assertEquals("小明", Backend.row("users", "1").get("username").getAsString());
        assertEquals("爱玩游戏的小明", Backend.row("users", "1").get("signature").getAsString());
    }
}
