package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its method signatures,
 * and android-all 15 (API 35) lacks it: without it WallpaperManager cannot load in the tests.
 */
public final class WallpaperDescription {
}
