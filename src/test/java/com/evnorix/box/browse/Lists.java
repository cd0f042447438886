/*
 * Helpers the browse tests share for driving screens under Robolectric: finding a fragment by
 * type, walking a RecyclerView row by row, checking which game an activity started, and adding
 * games to the stub backend. Every row lookup goes through show, which scrolls one position into
 * place and advances the host so the list can lay it out before its holder is read. texts and row
 * both build on show, so each call scrolls the list and leaves it at the last position it visited.
 */
package com.evnorix.box.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evnorix.box.AppHost;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stub.backend.Backend;

/** What the browse tests do on the screen: find a page's fragment, read and tap a list's rows. */
final class Lists {

    private Lists() {
    }

    /** The fragment of this type that the manager holds. */
    static <F extends Fragment> F fragment(FragmentManager manager, Class<F> type) {
        // Returns the first match in the manager's order; isInstance also accepts a subclass of
        // the requested type.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of every row of the list, scrolled through from top to bottom. */
    static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // The item count is read again on every pass, so rows the adapter gains while the walk
        // scrolls are visited too.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            RecyclerView.ViewHolder holder = show(list, position);
            // A position that is still not laid out after the advance is skipped rather than
            // failing the walk.
            if (holder != null) {
                texts.addAll(AppHost.texts(holder.itemView));
            }
        }
        return texts;
    }

    /** The row of the list that shows this text (scrolled onto the screen). */
    static View row(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            RecyclerView.ViewHolder holder = show(list, position);
            if (holder != null && AppHost.texts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        // Building this message calls texts, which scrolls the whole list through once more.
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** Scrolls the row at this position onto the screen; its holder, or null when it is not laid out. */
    static RecyclerView.ViewHolder show(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Advancing the host before the lookup lets the scroll's layout pass bind the row; without
        // it the holder for a row just scrolled to can still be missing.
        AppHost.advance(20);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Checks that the screen started the game's detail screen for this game. */
    static void openedGame(Activity from, String gameId) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second check for
        // the same start fails with "nothing was started".
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals("com.evnorix.box.activity.ApkDetailAcitivty", intent.getComponent().getClassName());
        assertEquals(gameId, intent.getStringExtra("game_id"));
    }

    /** Puts a game on the server: a copy of a seed game under a new id and name. */
    static void addGame(String copyOf, String id, String name, String cateId) {
        // deepCopy leaves the seed row untouched; only id, name and cate_id are overwritten, and
        // the copy keeps every other field of the seed game.
        JsonObject game = Backend.row("games", copyOf).deepCopy();
        game.addProperty("id", id);
        game.addProperty("name", name);
        game.addProperty("cate_id", cateId);
        Backend.table("games").add(game);
    }
}
