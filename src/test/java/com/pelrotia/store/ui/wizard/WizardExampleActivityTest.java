/*
 * Robolectric tests drive the wizard activity on a TV-sized landscape configuration: each test
 * builds a card from JSON, starts the activity with the card as its "json" extra, then reads and
 * clicks the guided actions on the current guided step page. The tests check which actions appear
 * when the package is absent, older or the same version code. They cover install downloading from
 * a MockWebServer and handing a content URI to the installer, a 404 ending in a toast, delete with
 * its confirmation dialog, and open choosing a launch entry. The progress dialog is read through
 * the step fragment's static sharedObject.
 */
package com.pelrotia.store.ui.wizard;

import static com.pelrotia.store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;

import com.google.gson.Gson;
import com.pelrotia.store.StoreTestSupport;
import com.pelrotia.store.models.DetailedCard2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class WizardExampleActivityTest {

    /**
     * Set by open and replaced on every call, so installed-state changes made before open are seen
     * by the new activity.
     */
    private WizardExampleActivity activity;
    /**
     * The page the actions helpers read; open must run before actions or click.
     */
    private GuidedStepFragment page;

    /**
     * The card always has version code 14 and package com.example.radio; apk is the download URL,
     * left empty by tests that never download.
     */
    private void open(String apk) {
        DetailedCard2 card = new Gson().fromJson("{\"title\":\"Local Radio\",\"version\":\"1.4\","
                + "\"version_code\":\"14\",\"package\":\"com.example.radio\",\"apk\":\"" + apk + "\"}",
                DetailedCard2.class);
        activity = Robolectric.buildActivity(WizardExampleActivity.class,
                new Intent().putExtra("json", card)).setup().get();
        page = GuidedStepFragment.getCurrentGuidedStepFragment(activity.getFragmentManager());
    }

    /**
     * Titles come back in display order, so list assertions check order as well as content.
     */
    private List<String> actions() {
        List<String> titles = new ArrayList<>();
        for (GuidedAction action : page.getActions()) {
            titles.add(action.getTitle().toString());
        }
        return titles;
    }

    private void click(String title) {
        // The title must be present: indexOf gives -1 for a missing one, and get then throws.
        page.onGuidedActionClicked(page.getActions().get(actions().indexOf(title)));
        // Runs the main looper tasks the click posted, such as showing a dialog or starting an
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void actionsFollowTheInstalledVersion() {
        open("");
        assertEquals("Local Radio", page.getGuidanceStylist().getTitleView().getText().toString());
        assertEquals("1.4", page.getGuidanceStylist().getDescriptionView().getText().toString());
        assertEquals(List.of("Install"), actions());

        // Installed code 3 is below the card's 14, so Update is offered.
        StoreTestSupport.install("com.example.radio", 3, "1.0");
        open("");
        assertEquals(List.of("Open", "Update", "Delete"), actions());

        // Same code as the card (14), so Update disappears.
        StoreTestSupport.install("com.example.radio", 14, "1.4");
        open("");
        assertEquals(List.of("Open", "Delete"), actions());
    }

    @Test
    public void installDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("APK BYTES"));
        StoreTestSupport.forgetFileProviderRoots();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        open(server.url("/radio.apk").toString());

        click("Install");
        // The download finishes off the click, so this polls; peek leaves the intent in place for
        // the next line to take.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // Reading the URI back proves the served body reached the installer byte for byte.
        try (InputStream input = activity.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals("APK BYTES".getBytes(), input.readAllBytes());
        }
        // The progress dialog must be dismissed once the installer is handed the file.
        assertFalse(WizardExample1stStepFragment.sharedObject.progressDialog.isShowing());
        server.shutdown();
    }

    @Test
    public void aFailedDownloadShowsNotInstalled() throws Exception {
        MockWebServer server = new MockWebServer();
        // A 404 makes the download fail, taking the not-installed path.
        server.enqueue(new MockResponse().setResponseCode(404));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        open(server.url("/radio.apk").toString());

        click("Install");
        // The toast arrives asynchronously, so the test waits for it before comparing text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The app could not be installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(WizardExample1stStepFragment.sharedObject.progressDialog.isShowing());
        // A failed download must start no installer.
        assertNull(shadowOf(activity).getNextStartedActivity());
        server.shutdown();
    }

    @Test
    public void deleteAsksThenSendsTheUninstallRequest() {
        StoreTestSupport.install("com.example.radio", 3, "1.0");
        open("");

        click("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        click("Delete");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.radio", intent.getDataString());
    }

    @Test
    public void openStartsTheAppsLaunchIntent() throws Exception {
        StoreTestSupport.install("com.example.radio", 3, "1.0");
        open("");
        click("Open");
        // An installed package with no launcher activity gives no launch intent, so Open starts
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A TV-only entry opens; a standard launcher entry, once there, comes first.
        for (String category : new String[] {Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER}) {
            // The category string doubles as the activity class name, keeping the two components
            // distinct.
            ComponentName main = new ComponentName("com.example.radio", category);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(category);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
            open("");
            click("Open");
            // On the second pass both activities exist, and the launcher component is expected.
            assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        }
    }
}
