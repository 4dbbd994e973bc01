package startup;

import android.content.Context;

/**
 * Stand-in for an outside start-up library that the main screen initialises with the application
 * context. The library can't be had and no served one matches; the app reads nothing back from
 * it, so there is nothing to initialise here.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void initialize(Context context) {
    }
}
