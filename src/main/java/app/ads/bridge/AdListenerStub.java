package app.ads.bridge;

// No-op builder: every setter ignores its argument except the ad listener.
public final class AdListenerStub extends AdLoaderBuilderStub {
    public RemoteAdListener adListener;

    @Override
    public final void setLoaderOptions(LoaderOptions options) {
    }

    @Override
    public final void addCustomTemplate(String templateId, CustomTemplateLoadedListener loadedListener, CustomClickListener clickListener) {
    }

    /**
     * Every build returns a new PanelActivity wrapping this builder, so the stored ad listener is
     * what it sees.
     */
    @Override
    public final AdLoaderHandle buildLoader() {
        PanelActivity panelActivity = new PanelActivity(this);
        return panelActivity;
    }

    @Override
    public final void setAppInstallAdLoadedListener(AppInstallAdLoadedListener listener) {
    }

    /**
     * The only setter that keeps its argument; a later call replaces the earlier listener.
     */
    @Override
    public final void setAdListener(AdListenerBinder listener) {
        this.adListener = listener;
    }

    @Override
    public final void setContentAdLoadedListener(ContentAdLoadedCallback listener) {
    }

    @Override
    public final void setUnifiedAdLoadedListener(UnifiedAdLoadedListener listener) {
    }
}
