/*
 * Opens the detail screen for game 1 straight from an intent, taps its second screenshot and
 * follows the image viewer that starts. The pager must hold all three pictures and open at the
 * tapped one. Exactly one dot stays selected, in step with the page as it is swiped, and a tap on
 * a page closes the viewer.
 */
package com.evnorix.box.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;
import com.evnorix.box.activity.ImageDisPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 6: a game's screenshots, from its detail tab to ImageDisPlayActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenshotsTest {

    @Before
    public void setUp() {
        AppHost.backend();
    }

    @Test
    public void aTappedScreenshotOpensTheViewerAtItAndPagingShowsTheOthers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApkDetailAcitivty.class).putExtra("game_id", "1");
        ApkDetailAcitivty detail = AppHost.open(ApkDetailAcitivty.class, intent);
        RecyclerView shots = detail.findViewById(R.id.rv_adf_pager);
        // The screenshot list fills only after the game's data arrives, so the test waits for all
        // three items before tapping position 1.
        AppHost.waitUntil(() -> shots.getAdapter() != null && shots.getAdapter().getItemCount() == 3);
        Lists.show(shots, 1).itemView.performClick();

        ImageDisPlayActivity viewer = AppHost.next(detail, ImageDisPlayActivity.class);
        ViewPager pager = viewer.findViewById(R.id.vp_idpa_pager);
        ViewGroup dots = viewer.findViewById(R.id.ll_idpa_point);
        assertEquals(3, pager.getAdapter().getCount());
        // Position 1 was tapped, so the viewer must open on index 1, not on the first picture.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());
        // The dot at the current index is selected and a neighbour is checked off, which catches a
        // selection left over from another page.
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        pager.setCurrentItem(2, true);
        // A smooth setCurrentItem animates, so the host is advanced until the page change and its
        // listener have run before the dots are read.
        AppHost.advance(1000);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(1).isSelected());
        pager.setCurrentItem(0, true);
        AppHost.advance(1000);
        assertTrue(dots.getChildAt(0).isSelected());

        // a tap on the picture closes the viewer
        pager.getChildAt(0).performClick();
        // isFinishing turns true once finish has been called, which is what the tap on the picture
        // must trigger.
        assertTrue(viewer.isFinishing());
    }
}
