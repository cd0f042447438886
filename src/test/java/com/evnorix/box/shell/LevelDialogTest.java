/*
 * Opens LevelDialogActivity with the id, sign and name of backend grade 3 and checks its level
 * image and name text. It then taps each share button in turn, checking the platform, the shared
 * content and the toast of every share, and finally the close button.
 */
package com.evnorix.box.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.LevelDialogActivity;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** The level-up dialog as SignInActivity opens it with the server's new grade. */
@RunWith(RobolectricTestRunner.class)
public class LevelDialogTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    @Test
    public void theNewLevelShowsAndEachButtonSharesIt() {
        // The extras come from the backend's grade row 3, so the expected lv3_level image and
        // Lv3中级玩家 text depend on that row.
        JsonObject grade = Backend.row("grades", "3");
        LevelDialogActivity dialog = AppHost.open(LevelDialogActivity.class, new Intent()
                .putExtra("id", grade.get("id").getAsString())
                .putExtra("sign", grade.get("sign").getAsString())
                .putExtra("name", grade.get("name").getAsString()));

        assertEquals(R.mipmap.lv3_level, shadowOf(dialog.findViewById(R.id.iv_lda_level).getBackground()).getCreatedFromResId());
        assertEquals("Lv3中级玩家", ((TextView) dialog.findViewById(R.id.tv_lda_levelname)).getText().toString());

        // buttons and platforms are parallel arrays: the button at index i must share to
        // platforms[i].
        int[] buttons = {R.id.ll_lda_qq_friends, R.id.ll_lda_qq_zone, R.id.ll_lda_wechat, R.id.ll_lda_wechat_circle_friends, R.id.ll_lda_weibo};
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA};
        for (int i = 0; i < buttons.length; i++) {
            dialog.findViewById(buttons[i]).performClick();
            ShareAction shared = ShareAction.getLastShared();
            assertEquals(platforms[i], shared.getPlatform());
            // The SINA entry is checked for its plain text. Every other platform is checked for
            // the title of the web page it shares.
            if (platforms[i] == SHARE_MEDIA.SINA) {
                assertEquals("做最好的游戏平台http://api.gamebox.example/share/game/", shared.getText());
            } else {
                assertEquals("乐游盒子", shared.getWeb().getTitle());
            }
            // Toasts accumulate across rounds, so after the tap at index i exactly i + 1 have been
            // shown, each reading " 分享成功" with its leading space.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(" 分享成功", ShadowToast.getTextOfLatestToast());
            // After each share, the latest dialog must no longer be showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        dialog.findViewById(R.id.rl_lda_close).performClick();
        // Close finishes the activity instead of just hiding a view.
        assertTrue(dialog.isFinishing());
    }
}
