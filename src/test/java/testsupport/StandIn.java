package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the ad server stand-in once and points the JVM's http proxy at it; waits for background HTTP calls. */
public final class StandIn {
    private static HttpServer server;

    public static void start() throws IOException {
        if (server == null) {
            server = AdServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        AdServer.log.clear();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until the stand-in has logged a request containing the text. */
    public static void waitForRequest(String text) throws InterruptedException {
        waitFor(() -> AdServer.log.stream().anyMatch(line -> line.contains(text)));
    }
}
