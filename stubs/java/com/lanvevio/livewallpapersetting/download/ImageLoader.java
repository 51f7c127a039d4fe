// Stand-in for the outside wallpaper-settings library, which no registry serves: loads an image on a background
// thread and hands it to the callback on the main thread.
package com.lanvevio.livewallpapersetting.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void load(final String url, final int position, final ImageLoadCallback callback) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    mainHandler.post(() -> callback.onImageLoaded(position, bitmap));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }
}
