package app.ads.bridge;

public abstract class OfflineUtilsStub extends BaseBinderStub implements RemoteOfflineUtils {
    public static final int DEFAULT_FLAGS;

    static {
        // Zero default; proxies read this value when creating offline utils.
        DEFAULT_FLAGS = 0;
    }

    /**
     * No interface descriptor is passed to the base stub.
     */
    protected OfflineUtilsStub() {
        super(null);
    }
}
