/*
 * Forwards changes in the active media-session list to a panel service chosen by kind: 0 selects
 * VolumePanel and any other value selects VolumePanelHorizontal. The new controller list is stored
 * on that service, and a media refresh is posted 500 ms later with the service as its token.
 */
package volumepanel.listeners;

import android.app.Service;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;

import androidx.core.os.HandlerCompat;

import java.util.List;

import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

public final class ActiveSessionsListener implements MediaSessionManager.OnActiveSessionsChangedListener {
    public final Service service;
    /**
     * The service must be of the class that kind selects, or the cast in onActiveSessionsChanged
     * throws ClassCastException.
     */
    public final int kind;
    public ActiveSessionsListener(Service service,int kind) {
this.kind=kind;
        this.service=service;
    }
    @Override
    public final void onActiveSessionsChanged(List<MediaController> controllers) {
        switch (kind){
            case 0:
                VolumePanel panel=(VolumePanel)service;
                panel.activeSessions=controllers;
                if(panel.callbackHandler!=null) {
                    // The pending media refresh carries the panel as its token, so this removes
                    // it.
                    panel.callbackHandler.removeCallbacksAndMessages(panel);
                    HandlerCompat.postDelayed(panel.callbackHandler, new VolumePanelActionRunnable(panel,4), panel, 500);
                }
                break;
            default:
                VolumePanelHorizontal horizontal=(VolumePanelHorizontal)service;
                horizontal.activeSessions=controllers;
                if(horizontal.uiHandler!=null) {
                    // Clearing by token before posting means a burst of session changes yields one
                    // refresh, 500 ms after the last change. With a null handler only the list is
                    // stored.
                    horizontal.uiHandler.removeCallbacksAndMessages(horizontal);
                    HandlerCompat.postDelayed(horizontal.uiHandler, new HorizontalAssistantTask(horizontal,4), horizontal, 500);
                }
                break;
        }
    }
}
