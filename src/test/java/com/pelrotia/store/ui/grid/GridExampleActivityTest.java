/*
 * Drives the search grid against MockWebServer. It covers a query's matches and the detail page
 * one of them opens, then a late reply with no query and a failed reply with one.
 */
package com.pelrotia.store.ui.grid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.ObjectAdapter;

import com.pelrotia.store.StoreTestSupport;
import com.pelrotia.store.app.AppClient;
import com.pelrotia.store.models.Apps;
import com.pelrotia.store.ui.wizard.WizardExampleActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class GridExampleActivityTest {

    @Test
    public void searchShowsTheMatchingAppsAndTheirDetailPages() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(StoreTestSupport.catalog()));
        AppClient.BASE_URL = server.url("/").toString();
        // Local Radio installed at code 3 is what makes its detail page offer Open.
        StoreTestSupport.install("com.example.radio", 3, "1.0");

        GridExampleActivity activity = Robolectric.buildActivity(GridExampleActivity.class,
                new Intent().putExtra("searchQuery", "cal")).setup().get();
        GridExampleFragment fragment = (GridExampleFragment) activity.getFragmentManager().getFragments().get(0);
        // The query becomes the fragment's title at once, before any reply.
        assertEquals("cal", fragment.getTitle());
        // resultApps is set once the reply is handled; the idle then runs the one-second fill.
        StoreTestSupport.waitFor(() -> fragment.resultApps != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ObjectAdapter cards = fragment.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards.size(); i++) {
            titles.add(((Apps) cards.get(i)).getTitle());
        }
        // "cal" matches Calendar and the "cal" inside "Local", so matching ignores case; the
        // results come in sort order 1, 2.
        assertEquals(List.of("Calendar", "Local Radio"), titles);

        // Opens the second card, Local Radio, passing no row.
        fragment.getOnItemViewClickedListener().onItemClicked(null, cards.get(1), null, null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The click's intent starts the detail page directly, and its first action for the
        // installed app reads Open.
        WizardExampleActivity page = Robolectric.buildActivity(WizardExampleActivity.class, detail).setup().get();
        assertEquals("Open", GuidedStepFragment.getCurrentGuidedStepFragment(page.getFragmentManager())
                .getActions().get(0).getTitle().toString());
        server.shutdown();
    }

    @Test
    public void aLateReplyAFailedOneOrNoQueryLeaveTheGridWorking() throws Exception {
        MockWebServer server = new MockWebServer();
        // The catalog comes 300 ms late for the first activity, and the second activity gets a
        // 500.
        server.enqueue(new MockResponse().setBody(StoreTestSupport.catalog()).setHeadersDelay(300, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setResponseCode(500));
        AppClient.BASE_URL = server.url("/").toString();

        // No query matches every app; the rows are due before the reply comes.
        GridExampleFragment fragment = (GridExampleFragment) Robolectric.setupActivity(GridExampleActivity.class)
                .getFragmentManager().getFragments().get(0);
        // Advancing the looper a second without real time passing lets the fill run before the
        // late reply arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no query, all four catalog apps fill the grid once the reply lands.
        StoreTestSupport.waitFor(() -> fragment.getAdapter().size() == 4);

        Robolectric.buildActivity(GridExampleActivity.class, new Intent().putExtra("searchQuery", "cal")).setup();
        // The failed search shows the connection toast.
        StoreTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        // Runs the pending fill after the failure; it must not throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.shutdown();
    }
}
