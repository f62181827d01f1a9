/*
 * Drives CardExampleActivity against MockWebServer: the browse screen's rows for a television with
 * two apps installed, the detail page a card opens, and how the screen copes with a failed, empty
 * or late reply and with no network. Each test sets AppClient.BASE_URL, a static field, to its own
 * server.
 */
package com.pelrotia.store.ui.cards;

import static com.pelrotia.store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;
import org.robolectric.RuntimeEnvironment;

import com.pelrotia.store.StoreTestSupport;
import com.pelrotia.store.app.AppClient;
import com.pelrotia.store.models.Apps;
import com.pelrotia.store.models.DetailedCard2;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class CardExampleActivityTest {

    @Test
    public void browseShowsTheRowsAndACardOpensItsDetailPage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(StoreTestSupport.catalog()));
        // Retrofit is built from this static address, so it must be set before the activity
        // starts.
        AppClient.BASE_URL = server.url("/").toString();
        // Radio's code 3 is below the catalog's 14, so it must show under Update; Weather's 50
        // equals the catalog's, so it counts as installed but not updatable.
        StoreTestSupport.install("com.example.radio", 3, "1.0");
        StoreTestSupport.install("com.example.weather", 50, "1.0");
        UiModeManager uiModeManager = (UiModeManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);

        CardExampleActivity activity = Robolectric.setupActivity(CardExampleActivity.class);
        // The first activity the screen starts is the system page for allowing installs from
        // unknown sources.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                shadowOf(activity).getNextStartedActivity().getAction());
        BrowseFragment fragment = (BrowseFragment) activity.getFragmentManager().getFragments().get(0);
        waitFor(() -> fragment.getAdapter() != null && fragment.getAdapter().size() > 0);

        // Television mode picked the tv list.
        assertEquals("/apps/tv.json", server.takeRequest().getPath());
        List<String> rows = new ArrayList<>();
        ObjectAdapter rowsAdapter = fragment.getAdapter();
        for (int i = 0; i < rowsAdapter.size(); i++) {
            Row row = (Row) rowsAdapter.get(i);
            StringBuilder text = new StringBuilder(row.getHeaderItem().getName());
            if (row instanceof ListRow) {
                ObjectAdapter cards = ((ListRow) row).getAdapter();
                for (int j = 0; j < cards.size(); j++) {
                    Apps app = (Apps) cards.get(j);
                    text.append(" | ").append(app.getTitle()).append(' ').append(app.getVersion());
                }
            }
            rows.add(text.toString());
        }
        // Apps and Categories are header rows with no cards. Installed cards show the device's
        // versions, and Chess and Calendar are new by creation and update time. Installed apps
        // appear in none of the new, recommended or category rows, so Media gets no row.
        assertEquals(List.of("Apps", "Installed | Local Radio 1.0 | Weather 1.0", "Update | Local Radio 1.4",
                "New apps | Chess 3.0 | Calendar 2.0", "Recommended | Chess 3.0", "Categories",
                "Tools | Calendar 2.0", "Games | Chess 3.0"), rows);

        // Gives the views a second of looper time to lay out before the view tree is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ImageCardView card0 = firstCard(activity.getWindow().getDecorView());
        assertEquals("Local Radio", card0.getTitleText().toString());
        // The card text is the installed version, 1.0, not the catalog's 1.4.
        assertEquals("1.0", card0.getContentText().toString());

        // The installed card carries the device's version; the detail page gets its own app's server version.
        ListRow installed = (ListRow) rowsAdapter.get(1);
        // Clicks Local Radio's installed card directly through the fragment's listener, with null
        // view holders.
        fragment.getOnItemViewClickedListener().onItemClicked(null, installed.getAdapter().get(0), null, installed);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WizardExampleActivity.class.getName(), intent.getComponent().getClassName());
        DetailedCard2 card = (DetailedCard2) intent.getSerializableExtra("json");
        assertEquals("Local Radio", card.getTitle());
        assertEquals("1.4", card.getVersion());
        assertEquals("14", card.getVersion_code());
        server.shutdown();
    }

    /**
     * Depth-first, pre-order search of the view tree that returns the first ImageCardView found,
     * or null when there is none.
     */
    private static ImageCardView firstCard(View view) {
        if (view instanceof ImageCardView) {
            return (ImageCardView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageCardView card = firstCard(((ViewGroup) view).getChildAt(i));
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    @Test
    public void aFailedEmptyOrLateAppListLeavesNoLoadingDialogAndNoCrash() throws Exception {
        MockWebServer server = new MockWebServer();
        // Three activities take the three replies in order: a 500, an empty list, then the full
        // catalog 300 ms late.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("[]"));
        server.enqueue(new MockResponse().setBody(StoreTestSupport.catalog()).setHeadersDelay(300, TimeUnit.MILLISECONDS));
        AppClient.BASE_URL = server.url("/").toString();

        CardExampleFragment failed = (CardExampleFragment) Robolectric.setupActivity(CardExampleActivity.class)
                .getFragmentManager().getFragments().get(0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed request shows the connection toast and must still close the loading dialog.
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(failed.progressDialog.isShowing());

        CardExampleFragment empty = (CardExampleFragment) Robolectric.setupActivity(CardExampleActivity.class)
                .getFragmentManager().getFragments().get(0);
        // An empty list still sets the adapter, and the dialog must close.
        waitFor(() -> empty.getAdapter() != null);
        assertFalse(empty.progressDialog.isShowing());

        // The user leaves before the reply comes.
        Robolectric.buildActivity(CardExampleActivity.class).setup().destroy();
        // Sleeping past the 300 ms delay lets the reply land after destroy; idling then runs its
        // callback, which must not throw.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.shutdown();
    }

    @Test
    public void withoutNetworkTheDialogsOkClosesTheScreen() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen show its no-connection dialog at start.
        shadowOf(cm).setActiveNetworkInfo(null);

        // setupActivity runs create, start and resume, so the dialog is already up when it
        // returns.
        CardExampleActivity activity = Robolectric.setupActivity(CardExampleActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please check your internet connection.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog passes a button click to its listener through a message on the main looper,
        // so idling runs the listener before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
