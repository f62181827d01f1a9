/*
 * Shared test helpers: a fixed four-app catalog, fake installed packages through Robolectric's
 * package manager, a reset of FileProvider's cached roots, and a wait loop that drives the main
 * looper while background threads run in real time.
 */
package com.pelrotia.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

public class StoreTestSupport {

    /** The tests install Local Radio, the browse test Weather too; Calendar is new by its update_time. */
    public static String catalog() {
        // The current time, in the catalog's own time format, is what makes an app created or
        // updated now count as new.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Sorts run 1 to 4 in list order; only Local Radio and Chess are recommended, and only
        // Calendar has an update_time.
        return "[{\"id\":\"1\",\"title\":\"Calendar\",\"package\":\"com.example.calendar\",\"version\":\"2.0\","
                + "\"version_code\":\"20\",\"category\":\"Tools\",\"sort\":1,"
                + "\"creation_time\":\"2020-01-01 00:00:00\",\"update_time\":\"" + now + "\"},"
                + "{\"id\":\"2\",\"title\":\"Local Radio\",\"package\":\"com.example.radio\",\"version\":\"1.4\","
                + "\"version_code\":\"14\",\"category\":\"Media\",\"sort\":2,\"recommended\":\"1\","
                + "\"creation_time\":\"" + now + "\"},"
                + "{\"id\":\"3\",\"title\":\"Chess\",\"package\":\"com.example.chess\",\"version\":\"3.0\","
                + "\"version_code\":\"30\",\"category\":\"Games\",\"sort\":3,\"recommended\":\"1\","
                + "\"creation_time\":\"" + now + "\"},"
                + "{\"id\":\"4\",\"title\":\"Weather\",\"package\":\"com.example.weather\",\"version\":\"5.0\","
                + "\"version_code\":\"50\",\"category\":\"Tools\",\"sort\":4,"
                + "\"creation_time\":\"2020-01-01 00:00:00\"}]";
    }

    public static void install(String packageName, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        // The app's package manager then reports this package with the given version code and
        // name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** FileProvider keeps its roots for the process, while Robolectric gives each test a new data dir. */
    public static void forgetFileProviderRoots() throws Exception {
        // Reaches the private static cache by reflection; clearing it makes FileProvider rebuild
        // its roots under this test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is ten seconds of wall-clock time, after which the assertion fails the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each pass moves the looper clock 10 ms and runs what is due, then sleeps 10 ms so
            // that network and AsyncTask threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
