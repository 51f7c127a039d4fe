/*
 * Holds one wallpaper's name, drawable id and full and thumbnail bitmaps.
 */
package com.jalvaza.wallpaper_demo;

import android.graphics.Bitmap;

public class WallpaperItem {
  public int resId;
  public Bitmap thumbBitmap;
  public Bitmap fullBitmap;
  public String name;
}
