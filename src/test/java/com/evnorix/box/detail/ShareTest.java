/*
 * Checks the share dialog opened from the detail toolbar. Each of the first four buttons must hand
 * ShareAction a web object with game 1's link, name, description and icon, show the success toast
 * and close the dialog. The last button instead sends the description followed by the link as
 * text, plus an image. ShareAction.getLastShared gives the action the app sent most recently,
 * which each step inspects.
 */
package com.evnorix.box.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 9 of the detail screen: sharing the game through the dg_share dialog's platform buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareTest {

    /**
     * Expected values built from game 1's seeded data. The last platform receives TEXT and LINK
     * joined into one string.
     */
    private static final String LINK = "http://api.gamebox.example/share/game/1";
    private static final String TEXT = "驾驶飞船探索未知星系的太空冒险";
    private static final String PICTURE = "http://api.gamebox.example/Uploads/icon/1.png";

    @Before
    public void setUp() {
        AppHost.backend();
    }

    @Test
    public void eachPlatformGetsTheGamesLinkTitleTextAndPicture() {
        ApkDetailAcitivty screen = AppHost.game("1");
        screen.findViewById(R.id.iv_toolbar_shear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        int[] buttons = {R.id.ll_ada_qq_friends, R.id.ll_ada_qq_zone, R.id.ll_ada_wechat, R.id.ll_ada_wechat_circle_friends};
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
        for (int i = 0; i < buttons.length; i++) {
            // Resetting before each button makes sure the toast being checked came from that
            // button.
            ShadowToast.reset();
            dialog.findViewById(buttons[i]).performClick();
            ShareAction shared = ShareAction.getLastShared();
            assertEquals(platforms[i], shared.getPlatform());
            assertEquals(LINK, shared.getWeb().toUrl());
            assertEquals("星际远征", shared.getWeb().getTitle());
            assertEquals(TEXT, shared.getWeb().getDescription());
            assertEquals(PICTURE, shared.getWeb().getThumbImage().toUrl());
            assertEquals(" 分享成功", ShadowToast.getTextOfLatestToast());
            // The loop keeps clicking buttons on the dialog it got first, even after that dialog
            // has been dismissed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        dialog.findViewById(R.id.ll_ada_weibo).performClick();
        ShareAction shared = ShareAction.getLastShared();
        assertEquals(SHARE_MEDIA.SINA, shared.getPlatform());
        // This platform gets no web object; the link travels inside the text.
        assertNull(shared.getWeb());
        assertEquals(TEXT + LINK, shared.getText());
        assertEquals(PICTURE, shared.getImage().toUrl());
        assertEquals(" 分享成功", ShadowToast.getTextOfLatestToast());
    }
}
