// Stand-in for the outside wallpaper-settings library, which no registry serves: ImageLoader calls it on the main thread.
package com.lanvevio.livewallpapersetting.download;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    Bitmap onImageLoaded(int position, Bitmap bitmap);
}
