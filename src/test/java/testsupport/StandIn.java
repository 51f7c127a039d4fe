package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import adserver.AdServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Starts the ad server stand-in once and points the JVM's http proxy at it; waits for background HTTP calls;
 * installs apps on Robolectric's phone.
 */
public final class StandIn {
    private static HttpServer server;

    public static void start() throws IOException {
        if (server == null) {
            server = AdServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Cleared on every start(), so waitForRequest only matches requests logged after this
        // test's start().
        AdServer.log.clear();
    }

    /** Runs the main looper until the condition holds (10 s at most), judged on one reading: a download under way can undo it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean held;
        // Each pass sleeps 20 ms for background threads, then idle() runs whatever they posted to
        // the main looper; without the idle, results delivered by callback would never reach the
        // condition.
        while (!(held = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", held);
    }

    /** Waits until the stand-in has logged a request containing the text. */
    public static void waitForRequest(String text) throws InterruptedException {
        // Matches a substring of the path and raw query, so "report?p=" matches any report
        // carrying a p parameter.
        waitFor(() -> AdServer.log.stream().anyMatch(line -> line.contains(text)));
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only packageName is set, so the package has no activities until addLauncher gives it
        // one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Gives the package a launcher activity, "<package>.Main". */
    public static ComponentName addLauncher(String packageName) throws PackageManager.NameNotFoundException {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(main);
        // The double-brace subclass adds CATEGORY_LAUNCHER when it is built; each call adds
        // another filter, even when the activity was already present.
        packageManager.addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        return main;
    }
}
