package com.obdaren.albums;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdaren.testing.Backend;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Small helpers shared by the album tests. */
final class Screens {

    private Screens() {
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the given one started last, started for real. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** The list with that id, once its screen has built it. */
    static RecyclerView list(Activity a, int id) {
        Backend.await("no list", () -> a.findViewById(id) != null);
        return (RecyclerView) a.findViewById(id);
    }

    /** Waits until the list holds count items. */
    static void awaitItems(RecyclerView list, int count) {
        Backend.await("list did not reach " + count, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    /** Scrolls from the top to the end of the list, as a user would, so it asks for the next page. */
    static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        Backend.await(() -> true);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Backend.await(() -> true);
    }

    /**
     * Scrolls each list, showing its first page of 10, to its end with tasks held: the next page
     * must reach the list only on the main thread, in onPostExecute, which then shows all 12.
     */
    static void nextPagesReachListsOnTheMainThread(RecyclerView... lists) {
        Backend.holdTasks();
        for (RecyclerView list : lists) scrollToEnd(list);
        Backend.runHeldTasks();
        for (RecyclerView list : lists) org.junit.Assert.assertEquals(10, list.getAdapter().getItemCount());
        for (RecyclerView list : lists) awaitItems(list, 12);
    }

    static View row(RecyclerView list, int position) {
        Backend.await("row " + position + " not bound", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 8000);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
