/*
 * Runs two update checks against one MockWebServer. The first names version 2 and must end in an
 * install intent whose file holds the served bytes; the second names version 1 and must start
 * nothing.
 */
package com.pelrotia.store.appupdatechecker;

import static com.pelrotia.store.StoreTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelrotia.store.StoreTestSupport;

import java.io.InputStream;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Test
    public void aHigherVersionIsDownloadedAndInstalledAnEqualOneIsNot() throws Exception {
        MockWebServer server = new MockWebServer();
        // Done before the download writes under this test's files directory.
        StoreTestSupport.forgetFileProviderRoots();
        // MockWebServer answers in queue order: the update JSON, the APK body, then the second
        // check's JSON.
        server.enqueue(new MockResponse().setBody(
                "{\"version_code\":\"2\",\"apk\":\"" + server.url("/store.apk") + "\"}"));
        server.enqueue(new MockResponse().setBody("NEW STORE"));
        server.enqueue(new MockResponse().setBody(
                "{\"version_code\":\"1\",\"apk\":\"" + server.url("/store.apk") + "\"}"));
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShadowApplication app = shadowOf(activity.getApplication());

        new UpdateChecker(activity).updateApp(server.url("/update").toString());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent install = app.getNextStartedActivity();
        // The intent's data is the FileProvider URI, so reading it back proves the downloaded
        // bytes.
        try (InputStream input = activity.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals("NEW STORE".getBytes(), input.readAllBytes());
        }

        new UpdateChecker(activity).updateApp(server.url("/update").toString());
        // Three requests mean the second check's JSON was fetched.
        waitFor(() -> server.getRequestCount() == 3);
        // Three rounds of real sleep and looper idling give the background task and its
        // main-thread callback time to run.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNull(app.getNextStartedActivity());
        // Still three: no APK request followed the version-1 reply.
        assertEquals(3, server.getRequestCount());
        server.shutdown();
    }
}
