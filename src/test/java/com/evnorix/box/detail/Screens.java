/*
 * Static lookups shared by the detail tests. tab scans the detail screen's fragments for one of a
 * given type and returns its view. row wraps AppHost.row and turns a missing row into an
 * AssertionError that lists every text under root.
 */
package com.evnorix.box.detail;

import android.support.v4.app.Fragment;
import android.view.View;

import com.evnorix.box.AppHost;
import com.evnorix.box.activity.ApkDetailAcitivty;

/** What the detail tests look up on the game screen: a tab, a list row. */
final class Screens {

    private Screens() {
    }

    /** The view of the detail screen's tab that this fragment shows. */
    static View tab(ApkDetailAcitivty screen, Class<? extends Fragment> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                // The first fragment of the requested type wins.
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row of a list under root that shows this text. */
    static View row(View root, String text) {
        View row = AppHost.row(root, text);
        if (row == null) {
            throw new AssertionError("not shown: " + text + " in " + AppHost.texts(root));
        }
        return row;
    }
}
