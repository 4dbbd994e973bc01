package app.ads.bridge;

import ads.model.AppInstallAdDetails;

/**
 * Holds the details object for later use by callback code.
 */
public final class ResponseHolder extends CallbackStub {
    public final AppInstallAdDetails responder;

    public ResponseHolder(final AppInstallAdDetails responder) {
        this.responder = responder;
    }
}
