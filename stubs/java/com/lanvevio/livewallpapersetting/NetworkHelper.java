// Stand-in for the outside wallpaper-settings library, which no registry serves: plain HTTP GETs.
package com.lanvevio.livewallpapersetting;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class NetworkHelper {

    /** The body of url, or null when all tries fail. */
    public static String requestData(Context context, String url, int timeoutSeconds, int tries, int retryDelaySeconds) {
        for (int i = 0; i < tries; i++) {
            try {
                return get(url, timeoutSeconds);
            } catch (IOException e) {
                try {
                    Thread.sleep(retryDelaySeconds * 1000L);
                } catch (InterruptedException interrupted) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Sends url?param=packageName; the answer's body, or null on failure. */
    public static String sendPackageInfo(Context context, String url, String param, String packageName) {
        try {
            return get(url + "?" + param + "=" + URLEncoder.encode(packageName, "UTF-8"), 10);
        } catch (IOException e) {
            return null;
        }
    }

    private static String get(String url, int timeoutSeconds) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutSeconds * 1000);
        connection.setReadTimeout(timeoutSeconds * 1000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
