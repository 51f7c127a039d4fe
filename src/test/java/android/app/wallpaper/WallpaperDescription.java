package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which SDK 35's android-all lacks;
 * loading the shadow needs only the name (robolectric issue 11520).
 */
public final class WallpaperDescription {
}
