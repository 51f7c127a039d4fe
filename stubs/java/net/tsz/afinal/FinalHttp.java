// Stand-in for the afinal library's FinalHttp, which no registry serves: HTTP GET and file download
// on a background thread through HttpURLConnection, results handed to the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String getUrlWithQueryString(String url, AjaxParams params) {
        String query = params == null ? "" : params.getParamString();
        return query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    public void get(String url, AjaxParams params, AjaxCallBack callBack) {
        request(getUrlWithQueryString(url, params), null, callBack);
    }

    /**
     * No progress is reported while the file is written, unlike afinal, whose download can report
     * it through the callback's onLoading.
     */
    public void download(String url, String target, AjaxCallBack callBack) {
        request(url, new File(target), callBack);
    }

    private void request(final String url, final File target, final AjaxCallBack callBack) {
        mainHandler.post(callBack::onStart);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    fail(callBack, new IOException("HTTP " + code + " for " + url), code);
                    return;
                }
                try (InputStream in = connection.getInputStream()) {
                    if (target == null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        in.transferTo(out);
                        String body = out.toString("UTF-8");
                        mainHandler.post(() -> callBack.onSuccess(body));
                    } else {
                        target.getParentFile().mkdirs();
                        try (OutputStream out = new FileOutputStream(target)) {
                            in.transferTo(out);
                        }
                        mainHandler.post(() -> callBack.onSuccess(target));
                    }
                }
            } catch (IOException e) {
                fail(callBack, e, 0);
            }
        }).start();
    }

    private static void fail(AjaxCallBack callBack, Throwable t, int code) {
        mainHandler.post(() -> callBack.onFailure(t, code, t.getMessage()));
    }
}
