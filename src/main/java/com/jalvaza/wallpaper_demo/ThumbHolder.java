/*
 * Holds a gallery row's thumbnail view so GalleryAdapter can reuse it without another lookup.
 */
package com.jalvaza.wallpaper_demo;

import android.widget.ImageView;

public class ThumbHolder {
	ImageView thumb;
}
