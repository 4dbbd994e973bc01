package android.app.wallpaper;

/**
 * Test host shim, not app code: Robolectric 4.18.1's wallpaper shadow names this API 36 type,
 * which the SDK 35 android-all jar lacks, so WallpaperManager (read by VolumePanelMain for its
 * palette) could not load without it.
 */
public final class WallpaperDescription {
}
