package android.app.wallpaper;

/**
 * Host shim, tests only: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its
 * method signatures, which SDK 35's android-all lacks, so any WallpaperManager call failed to load
 * the shadow. An empty class lets the shadow load; the app never uses it.
 */
public final class WallpaperDescription {
}
