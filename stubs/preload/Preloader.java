package preload;

/**
 * Stand-in for an outside preloading library that the main screen runs through its steps at
 * start. The library can't be had and no served one matches; the app reads nothing back from it,
 * so its steps have nothing to do here.
 */
public final class Preloader {
    private Preloader() {
    }

    public static final class PreloadManager {
        private static final PreloadManager INSTANCE = new PreloadManager();

        public static PreloadManager getInstance() {
            return INSTANCE;
        }

        public void prepare() {
        }

        public void warmUp() {
        }

        public void prime() {
        }

        public void configure() {
        }

        public void setUp() {
        }

        public void initialise() {
        }

        public void load() {
        }

        public void apply() {
        }
    }
}
