/*
 * Either walks the browse screen's rows and prints each header with its cards' titles and
 * versions, or prints the search grid's title and cards. Both paths wait on the main looper
 * through StoreTestSupport.waitFor.
 */
package com.pelrotia.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;

import com.pelrotia.store.models.Apps;
import com.pelrotia.store.ui.cards.CardExampleActivity;
import com.pelrotia.store.ui.grid.GridExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: runs the app on Robolectric's television against the store server (see README) and
 * prints what the screen shows. Given -Dquery, it opens the search grid with that query instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StoreExample {

    @Test
    public void start() throws Exception {
        UiModeManager uiModeManager = (UiModeManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.UI_MODE_SERVICE);
        // Television mode makes Utils.getType answer "tv", so the app list is fetched from
        // apps/tv.json.
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        // Without the property the query is empty and the browse path runs.
        String query = System.getProperty("query", "");

        if (query.isEmpty()) {
            Fragment fragment = Robolectric.setupActivity(CardExampleActivity.class)
                    .getFragmentManager().getFragments().get(0);
            ObjectAdapter rows = ((BrowseFragment) fragment).getAdapter();
            // Rows arrive only after the server's reply; waitFor fails the run after ten seconds.
            StoreTestSupport.waitFor(() -> rows != null && rows.size() > 0);
            for (int i = 0; i < rows.size(); i++) {
                Row row = (Row) rows.get(i);
                // Card rows print indented under their name, while rows that are not ListRows
                // print framed in ==.
                System.out.println(row instanceof ListRow ? "  " + row.getHeaderItem().getName()
                        : "== " + row.getHeaderItem().getName() + " ==");
                if (row instanceof ListRow) {
                    print(((ListRow) row).getAdapter());
                }
            }
        } else {
            // Passed as the "searchQuery" extra, which also becomes the grid's title.
            Intent intent = new Intent().putExtra("searchQuery", query);
            VerticalGridFragment fragment = (VerticalGridFragment) Robolectric
                    .buildActivity(GridExampleActivity.class, intent).setup().get()
                    .getFragmentManager().getFragments().get(0);
            // The grid fills itself one second after it starts.
            long start = SystemClock.uptimeMillis();
            // Waits 1.5 s of looper time, half a second past the one-second fill; waitFor idles
            // the looper in 10 ms steps, so this takes about 150 passes.
            StoreTestSupport.waitFor(() -> SystemClock.uptimeMillis() > start + 1500);
            System.out.println("Search: " + fragment.getTitle());
            print(fragment.getAdapter());
        }
    }

    /**
     * Each item must be an Apps; its title and version print on one indented line.
     */
    private static void print(ObjectAdapter cards) {
        for (int j = 0; j < cards.size(); j++) {
            Apps app = (Apps) cards.get(j);
            System.out.println("    " + app.getTitle() + " " + app.getVersion());
        }
    }
}
