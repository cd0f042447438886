package com.evnorix.box.detail;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnorix.box.AppHost;
import com.evnorix.box.R;
import com.evnorix.box.activity.ApkDetailAcitivty;

import org.robolectric.RuntimeEnvironment;

/** What the detail tests do on the screen: open a game as the game lists do, find what it shows. */
final class Screens {

    private Screens() {
    }

    /** The detail screen of this game, opened with its game_id as every game list opens it, loaded. */
    static ApkDetailAcitivty game(String gameId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApkDetailAcitivty.class).putExtra("game_id", gameId);
        ApkDetailAcitivty screen = AppHost.open(ApkDetailAcitivty.class, intent);
        AppHost.waitUntil(() -> ((TextView) screen.findViewById(R.id.tv_ada_tip)).getText().length() > 0);
        return screen;
    }

    /** The view of the detail screen's tab that this fragment shows. */
    static View tab(ApkDetailAcitivty screen, Class<? extends Fragment> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown view under root whose text is this (not a field's input), or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && !(root instanceof EditText) && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list under root that shows this text. */
    static View row(View root, String text) {
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + AppHost.texts(root));
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
