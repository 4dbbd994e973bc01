/*
 * Runnable of deferred actions for the vertical VolumePanel: 0 re-enables auto-hide, 1 resyncs the
 * ring slider and restores saved ring and notification levels after a ringer-mode change, and
 * every other code refreshes the media controller. Action 1 follows the same steps as
 * HorizontalVolumeTask action 3, using the vertical panel's fields.
 */
package volumepanel.listeners;

import android.media.AudioManager;

import app.volumepanel.util.RingerModeHelper;
import galrotix.volumepanelads.services.VolumePanel;

public final class VolumePanelTask implements Runnable {
   public final  int action;
   public final  VolumePanel panel;

   public VolumePanelTask(VolumePanel panel,int action) {
       this.action=action;
       this.panel=panel;
   }
   @Override
   public final void run() {
       switch (action){

           case 0:
               panel.autoHide=true;
               break;
           case 1:
               panel.ringVolume = panel.audioManager.getStreamVolume(AudioManager.STREAM_RING);
               // Auto-hide stays off until something sets it back, such as action 0 of this class.
               panel.autoHide = false;
               if(panel.hideHandler2 != null){
                   panel.hideHandler2.removeCallbacks(panel.hideRunnable2);
                   // Each timer is removed before it is reposted, so only one copy is ever
                   // pending.
                   panel.hideHandler2.postDelayed(panel.hideRunnable2, panel.hideDelayMillis);
               }
               if(panel.hideHandler != null){
                   panel.hideHandler.removeCallbacks(panel.hideRunnable);
                   panel.hideHandler.postDelayed(panel.hideRunnable, panel.hideDelay);
               }
               // Detaching the listener keeps the setProgress call below from reaching the seek
               // listener. It is reattached at the end of this case.
               panel.ringSlider.setOnSeekBarChangeListener(null);
               if(panel.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
                   panel.ringVolume = panel.prefs.getInt("ringVolSlider", panel.ringMaxVolume);
                   if(panel.ringVolume <= 2) {
                       panel.ringVolume = (int) (panel.ringMaxVolume * 0.65f);
                   }

                   panel.notifVolume = panel.prefs.getInt("notifVolSlider",panel.mediaMaxVolume);
                   // The notification level is raised to at least (int)(ringMaxVolume * 0.65f).
                   // With ringMaxVolume 7 that floor is 4, so a saved 3 becomes 4 while a saved 6
                   // is kept.
                   if(panel.notifVolume <= (int) (panel.ringMaxVolume * 0.65f)) {
                       panel.notifVolume = (int) (panel.ringMaxVolume * 0.65f);
                   }

                   panel.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, panel.notifVolume,0);
                   panel.audioManager.setStreamVolume(AudioManager.STREAM_RING, panel.ringVolume, 0);
               }

               if(panel.showLevels) {
                   panel.ringLevelText.setText(panel.ringVolume + "/" + panel.ringMaxVolume);
               }
               // Outside normal ringer mode, this shows the live ring level read at the start of
               // this case.
               panel.ringSlider.setProgress(panel.ringVolume);
               panel.ringIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(panel.context));
               panel.ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(panel.context));

               panel.ringSlider.setOnSeekBarChangeListener(panel.ringSeekListener);
               break;

           case 2:
           case 3:
           case 4:
           case 5:
           default:
               panel.updateMediaController();
               break;
       }
   }
}
