/*
 * Runnable with action codes for the horizontal panel: 3 resyncs the ring slider after a
 * ringer-mode change, 4 refreshes the auto-rotate tile, and all other codes refresh the media
 * sessions. The ring path first blocks slider refreshes and restarts two timers on the panel's
 * hide handlers. It then updates the slider, level text and icons while the seek listener is
 * detached.
 */
package volumepanel.listeners;

import android.media.AudioManager;

import app.volumepanel.util.AutoRotateHelper;
import app.volumepanel.util.RingerModeHelper;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

public final class HorizontalVolumeTask  implements Runnable {
    public final VolumePanelHorizontal horizontal;
    public final  int action;

    public HorizontalVolumeTask(VolumePanelHorizontal horizontal,int action) {
        this.action=action;
        this.horizontal=horizontal;
    }
    @Override
    public final void run() {
        switch (action){
            case 0: horizontal.updateMediaSessions();  break;
            case 1: horizontal.updateMediaSessions();  break;
            case 2:horizontal.updateMediaSessions();  break;
            case 3: horizontal.ringVolume = horizontal.audioManager.getStreamVolume(AudioManager.STREAM_RING);
                // Slider refreshes stay blocked until something sets this back to true, as
                // HorizontalAssistantTask action 0 does.
                horizontal.allowSliderRefresh = false;
                if(horizontal.hideHandler!=null){
                    // Removing before posting keeps a single pending copy of each runnable, so
                    // repeated ringer changes push the timer back instead of stacking.
                    horizontal.hideHandler.removeCallbacks(horizontal.ringUpdateRunnable);
                    horizontal.hideHandler.postDelayed(horizontal.ringUpdateRunnable, horizontal.ringUpdateDelay);
                }
                if(horizontal.hideHandler2!=null){
                    horizontal.hideHandler2.removeCallbacks(horizontal.hideRunnable);
                    horizontal.hideHandler2.postDelayed(horizontal.hideRunnable, horizontal.hideDelay);
                }
                // Detaching the listener keeps the setProgress call below from reaching
                // ringSeekListener. The listener is reattached at the end of this case.
                horizontal.ringSeekBar.setOnSeekBarChangeListener(null);
                // Only in normal ringer mode are the saved slider levels restored.
                if(horizontal.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
                    horizontal.ringVolume = horizontal.prefs.getInt("ringVolSlider", horizontal.ringMaxVolume);
                    if(horizontal.ringVolume <= 2) {
                        // Stored levels of 2 or less count as too low. With ringMaxVolume 7, a
                        // saved 1 becomes (int)(7 * 0.65f) = 4.
                        horizontal.ringVolume = (int) (horizontal.ringMaxVolume * 0.65f);
                    }
                    horizontal.notifVolume = horizontal.prefs.getInt("notifVolSlider", horizontal.mediaMaxVolume);
                    if(horizontal.notifVolume <= 2) {
                        horizontal.notifVolume = (int) (horizontal.ringMaxVolume * 0.65f);
                    }
                    // Flags of 0 apply the levels without showing the system volume UI or playing
                    // a sound.
                    horizontal.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, horizontal.notifVolume,0);
                    horizontal.audioManager.setStreamVolume(AudioManager.STREAM_RING, horizontal.ringVolume, 0);
                }

                if(horizontal.showLevel) {
                    horizontal.ringLevelText.setText(horizontal.ringVolume + "/" + horizontal.ringMaxVolume);
                }
                // Outside normal ringer mode, ringVolume is still the live stream level read at
                // the top of this case.
                horizontal.ringSeekBar.setProgress(horizontal.ringVolume);
                horizontal.ringButton.setImageIcon(RingerModeHelper.getRingerModeIcon(horizontal.serviceInstance));
                horizontal.ringModeIcon.setImageIcon(RingerModeHelper.getRingerModeIcon(horizontal.serviceInstance));

                horizontal.ringSeekBar.setOnSeekBarChangeListener(horizontal.ringSeekListener);
                break;
            // The rotation tile shows the new auto-rotate state.
            case 4: horizontal.orientationIcon.setImageIcon(AutoRotateHelper.getAutoRotateIcon(horizontal.serviceInstance));  break;
            case 5: horizontal.updateMediaSessions();  break;
            default: horizontal.updateMediaSessions();  break;
        }
    }
}
