package android.app.wallpaper;

/**
 * Test-host shim, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in
 * its method signatures, so on SDK 35 WallpaperManager can't load without a class of this name.
 */
public final class WallpaperDescription {
}
