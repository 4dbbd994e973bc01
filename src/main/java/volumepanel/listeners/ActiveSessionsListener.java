package volumepanel.listeners;

import android.app.Service;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;

import java.util.List;

import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

/**
 * Receives media session changes and forwards them to the vertical or horizontal panel; kind 0
 * means the service is a VolumePanel, any other value a VolumePanelHorizontal.
 */
public final class ActiveSessionsListener implements MediaSessionManager.OnActiveSessionsChangedListener {
    public final Service service;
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
                    // removeCallbacks matches by instance, so this newly built runnable removes
                    // nothing already queued.
                    panel.callbackHandler.removeCallbacks(new VolumePanelTask(panel, 2));
                    // Refresh is deferred 500 ms so several quick session changes are seen after
                    // they settle.
                    panel.callbackHandler.postDelayed( new VolumePanelActionRunnable(panel,4),500);
                }
                break;
            default:
                VolumePanelHorizontal horizontal=(VolumePanelHorizontal)service;
                horizontal.activeSessions=controllers;
                if(horizontal.uiHandler!=null) {
                    horizontal.uiHandler.removeCallbacks(new PanelRingerRunnable(horizontal,4));
                    horizontal.uiHandler.postDelayed( new HorizontalAssistantTask(horizontal,4),500);
                }
                break;
        }
    }
}
