/*
 * Runs one of five tasks for the volume panel services, picked by the code given at construction,
 * with the service and one untyped argument cast in each case. Code 0 replays a volume-down key
 * event to the accessibility service, 1 tears down a VolumePanel whose animation view is still
 * showing, 2 fills that panel's media player from its media controller, 3 hides a horizontal-panel
 * layout, and any other code resets an animated view and restarts the horizontal panel. A service
 * or argument of the wrong type for the code throws ClassCastException when run.
 */
package volumepanel.listeners;

import android.app.Service;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.os.HandlerCompat;

import java.util.Objects;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.QSAccService;
import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

final public class PanelUpdateRunnable implements Runnable {

    /**
     * Argument per code: KeyEvent for 0, View for 1, RelativeLayout for 2, LinearLayout for 3 and
     * View for any other code. The service must be QSAccService, VolumePanel, VolumePanel,
     * VolumePanelHorizontal and VolumePanelHorizontal respectively.
     */
    public final Object data;
    public final int type;
    public final Service service;

    public PanelUpdateRunnable(Service service, Object data, int type)
    {
        this.type = type;
        this.service = service;
        this.data = data;
    }

    @Override
    public final void run() {

        switch (this.type)
        {
            case 0:
                QSAccService serviceInstance = (QSAccService) service;
                KeyEvent event = (KeyEvent) data;
                // volDownAllowed is cleared before the event is replayed, and the event is dropped
                // entirely when blockVolDown is set.
                serviceInstance.volDownAllowed = false;

                if (!serviceInstance.blockVolDown) {
                    serviceInstance.onKeyEvent(event);
                }
                break;
            case 1:
                VolumePanel instance = (VolumePanel) service;
                View anim = (View) data;

                // Teardown runs only if the view is still visible and VolumePanel.panelAttached is
                // set, so a hidden view or a detached panel is left alone.
                if (anim.getVisibility() == View.VISIBLE) {
                    if (VolumePanel.panelAttached) {
                        anim.setVisibility(View.GONE);
                        instance.tearDownPanel();
                    }
                }
                break;
            case 2:
                instance = (VolumePanel) service;
                RelativeLayout audioPlayer = (RelativeLayout) data;

                // This is the same media refresh as MultiTaskRunnable type 2, but it uses
                // VolumePanel's mediaController. The break after registering the callback is the
                // only exit that skips the fallback at the end.
                try {
                    try {
                        // Set album art.
                        ImageView playerImage = instance.panelView.findViewById(R.id.artWork);
                        try {
                            MediaMetadata metadataCompat = instance.mediaController.getMetadata();
                            Objects.requireNonNull(metadataCompat);
                            Bitmap bitmap = metadataCompat.getBitmap("android.media.metadata.ALBUM_ART");

                            // Without album art the media app's icon is shown; otherwise the art
                            // goes through centerCropBitmap with the player's height as both
                            // sizes.
                            if (bitmap == null) {
                                playerImage.setImageDrawable(instance.getPackageManager().getApplicationIcon(instance.mediaController.getPackageName()));
                            } else {

                                playerImage.setImageDrawable(new BitmapDrawable(VolumePanelHorizontal.centerCropBitmap(bitmap, audioPlayer.getHeight(), audioPlayer.getHeight())));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                playerImage.setImageDrawable(instance.getPackageManager().getApplicationIcon(instance.mediaController.getPackageName()));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        String title = "";
                        try {

                            MediaMetadata metadataCompat = instance.mediaController.getMetadata();
                            Objects.requireNonNull(metadataCompat);
                            // The title is stored before the artist is read, so an absent artist
                            // leaves the bare title.
                            title = metadataCompat.getText("android.media.metadata.TITLE").toString();
                            MediaMetadata metadataCompat1 = instance.mediaController.getMetadata();
                            Objects.requireNonNull(metadataCompat1);
                            String artist = metadataCompat1.getText("android.media.metadata.ARTIST").toString();
                            if (!artist.equals("null")) {
                                title = title + "  •  " + artist;
                            }
                        } catch (Exception e) { }

                        PackageManager packageManager = instance.getApplicationContext().getPackageManager();
                        ApplicationInfo appInfo = null;

                        try {
                            appInfo = packageManager.getApplicationInfo(instance.mediaController.getPackageName(), 0);
                        } catch (Exception e) { }

                        String applicationName = "";
                        String albumName = "";

                        try {
                            // Here a null appInfo gives an empty label instead of a call, so the
                            // album text is still read when the package lookup failed.
                            applicationName = appInfo != null ? (String) packageManager.getApplicationLabel(appInfo) : "";
                            MediaMetadata metadataCompat2 = instance.mediaController.getMetadata();
                            Objects.requireNonNull(metadataCompat2);
                            albumName = "  •  " + metadataCompat2.getText("android.media.metadata.ALBUM");
                        } catch (Exception e) { }

                        // Example: label Player and album Hits give Player  •  Hits; a missing
                        // album becomes "  •  null" and is dropped, leaving Player.
                        String trackDetails = applicationName + (!albumName.contains("null") ? albumName : "");

                        TextView titleView = instance.panelView.findViewById(R.id.tracktext);
                        titleView.setBackgroundColor(instance.volBackgroundColor);
                        titleView.setText(title);
                        titleView.setSelected(true);
                        titleView.setTextColor(instance.textColor);

                        TextView trackInfo = instance.panelView.findViewById(R.id.trackInfo);
                        trackInfo.setBackgroundColor(instance.volBackgroundColor);
                        trackInfo.setSelected(true);
                        trackInfo.setTextColor(instance.textColor);
                        trackInfo.setText(trackDetails);
                        trackInfo.setSelected(true);
                        SeekBar seekBar = instance.panelView.findViewById(R.id.seekBar);

                        try {
                            MediaMetadata metadataCompat3 = instance.mediaController.getMetadata();
                            Objects.requireNonNull(metadataCompat3);
                            // Duration in milliseconds is stored in mediaDuration and read back as
                            // the seek bar maximum.
                            instance.mediaDuration = metadataCompat3.getLong("android.media.metadata.DURATION");
                            PlaybackState stateCompat = instance.mediaController.getPlaybackState();
                            Objects.requireNonNull(stateCompat);
                            instance.mediaPosition = stateCompat.getPosition();
                        } catch (Exception e) {
                            // On missing metadata or state the bar is disabled, and the duration
                            // and position from an earlier refresh are shown unchanged.
                            seekBar.setEnabled(false);
                        }

                        // Unlike the horizontal panel, these time labels keep their existing text
                        // color.
                        TextView elapsedTime = instance.panelView.findViewById(R.id.progress);
                        elapsedTime.setText(VolumePanelHorizontal.formatTime(instance.mediaPosition));
                        TextView totalTime = instance.panelView.findViewById(R.id.duration);
                        totalTime.setText(VolumePanelHorizontal.formatTime(instance.mediaDuration));

                        // The cast binds before dividing, so the bar counts seconds: 90000 ms of
                        // duration gives a maximum of 90.
                        seekBar.setMax((int) instance.mediaDuration / 1000);
                        seekBar.setProgress((int) instance.mediaPosition / 1000);

                        Runnable updateTask = instance.progressUpdater;

                        try {
                            // Posting after removeCallbacks keeps repeated refreshes from queuing
                            // extra progressUpdater runs; when not playing, the pending run is
                            // cancelled.
                            if (instance.playbackState == PlaybackState.STATE_PLAYING) {
                                if (instance.progressHandler != null) {
                                    instance.progressHandler.removeCallbacks(updateTask);
                                    instance.progressHandler.postDelayed(updateTask, 1000);
                                }
                            } else {
                                if (instance.progressHandler != null) {
                                    instance.progressHandler.removeCallbacks(updateTask);
                                }
                            }
                            instance.mediaController.registerCallback(instance.mediaCallback, instance.callbackHandler);
                            break;
                        } catch (Exception e) {
                        }

                    } catch (Exception e) {
                    }
                } catch (Exception e) { }

                // Failure path: hasMedia is cleared and, when callbackHandler exists, a
                // VolumePanelTask with code 5 is posted 500 ms later under the panel token.
                instance.hasMedia = false;
                if (instance.callbackHandler != null) {
                    // The pending media refresh carries the panel as its token, so it is removed.
                    instance.callbackHandler.removeCallbacksAndMessages(instance);
                    HandlerCompat.postDelayed(instance.callbackHandler, new VolumePanelTask(instance, 5), instance, 500);
                }

                break;
            // Hiding the given layout is left to hideLayoutDown on the horizontal panel.
            case 3:
                LinearLayout layout = (LinearLayout) data;
                VolumePanelHorizontal panelHorizontal = (VolumePanelHorizontal) service;
                panelHorizontal.hideLayoutDown(layout);
                break;
            // Unlike MultiTaskRunnable type 3, this reset checks neither visibility nor
            // panelOpening. The view is hidden, alpha and vertical offset return to 1 and 0, and
            // the horizontal panel restarts.
            default:
                panelHorizontal = (VolumePanelHorizontal) this.service;
                View anim_layout = (View) data;
                anim_layout.setVisibility(View.GONE);
                anim_layout.setAlpha(1.0F);
                anim_layout.setTranslationY(0.0F);
                panelHorizontal.restartPanel();

                break;
        }
    }
}
