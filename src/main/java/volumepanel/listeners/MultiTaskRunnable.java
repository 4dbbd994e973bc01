/*
 * Runs one of five unrelated panel and service tasks, picked by the integer type given at
 * construction, with two untyped arguments whose real types depend on that code. Type 0 replays a
 * volume-up key event to the accessibility service, 1 slides a layout in, 2 fills the horizontal
 * panel's media player from its active controller, 3 resets an animated view and restarts the
 * panel, and any other code silences the ringer. Each case casts first and second itself, so a
 * wrong pair for a code throws ClassCastException when the runnable runs.
 */
package volumepanel.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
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
import galrotix.volumepanelads.activities.ToggleRingMode;
import galrotix.volumepanelads.services.QSAccService;
import galrotix.volumepanelads.services.VolumePanel;
import galrotix.volumepanelads.services.VolumePanelHorizontal;

final public class MultiTaskRunnable implements Runnable {

    /**
     * Expected pairs: code 0 takes QSAccService and KeyEvent, 1 VolumePanel and LinearLayout, 2
     * VolumePanelHorizontal and RelativeLayout, 3 VolumePanelHorizontal and View, and any other
     * code AudioManager and Context.
     */
    public final Object first, second;
    public final int type;

    public MultiTaskRunnable(int type, Object first, Object second)
    {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.type)
        {
            case 0:
                QSAccService serviceInstance = (QSAccService) first;
                KeyEvent event = (KeyEvent) second;
                // The flag is cleared before the event is handed back, so onKeyEvent runs with
                // volUpAllowed already false; when blockVolUp is set the event is dropped after
                // clearing it.
                serviceInstance.volUpAllowed = false;

                if (!serviceInstance.blockVolUp) {
                    serviceInstance.onKeyEvent(event);
                }
                break;
            case 1:
                VolumePanel instance = (VolumePanel) first;
                LinearLayout localLayout = (LinearLayout) second;

                instance.slideInRight(localLayout);
                break;
            case 2:
                VolumePanelHorizontal panelHorizontal = (VolumePanelHorizontal) first;
                RelativeLayout audioPlayer = (RelativeLayout) second;

                // The break after registering the media callback is the only exit that skips the
                // fallback at the end of this case; an exception reaching these outer catch
                // blocks, or one thrown while scheduling progress or registering, falls through to
                // that reset.
                try {
                    try {
                        // Set album art.
                        ImageView playerImage = panelHorizontal.panelView.findViewById(R.id.artWork);
                        try {
                            MediaMetadata metadataCompat = panelHorizontal.activeController.getMetadata();
                            Objects.requireNonNull(metadataCompat);
                            Bitmap bitmap = metadataCompat.getBitmap("android.media.metadata.ALBUM_ART");

                            // With no album art the controller package's app icon is shown;
                            // otherwise the art goes through centerCropBitmap with the player's
                            // current height as both sizes, e.g. 120 and 120 for a player 120
                            // pixels tall.
                            if (bitmap == null) {
                                playerImage.setImageDrawable(panelHorizontal.getPackageManager().getApplicationIcon(panelHorizontal.activeController.getPackageName()));
                            } else {
                                playerImage.setImageDrawable(new BitmapDrawable(VolumePanelHorizontal.centerCropBitmap(bitmap, audioPlayer.getHeight(), audioPlayer.getHeight())));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                playerImage.setImageDrawable(panelHorizontal.getPackageManager().getApplicationIcon(panelHorizontal.activeController.getPackageName()));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        String title = "";
                        try {

                            MediaMetadata metadataCompat = panelHorizontal.activeController.getMetadata();
                            Objects.requireNonNull(metadataCompat);
                            // The title is stored before the artist is read, so if the artist is
                            // absent and toString throws, the bare title is still shown.
                            title = metadataCompat.getText("android.media.metadata.TITLE").toString();
                            MediaMetadata metadataCompat1 = panelHorizontal.activeController.getMetadata();
                            Objects.requireNonNull(metadataCompat1);
                            String artist = metadataCompat1.getText("android.media.metadata.ARTIST").toString();
                            if (!artist.equals("null")) {
                                title = title + "  •  " + artist;
                            }
                        } catch (Exception e) { }

                        PackageManager packageManager = panelHorizontal.getApplicationContext().getPackageManager();
                        ApplicationInfo appInfo = null;

                        try {
                            appInfo = packageManager.getApplicationInfo(panelHorizontal.activeController.getPackageName(), 0);
                        } catch (Exception e) { }

                        String applicationName = "";
                        String albumName = "";

                        try {
                            // Label and album share one try block, so if reading the label throws,
                            // the album text is skipped too and both stay empty.
                            applicationName = (String) packageManager.getApplicationLabel(appInfo);
                            MediaMetadata metadataCompat2 = panelHorizontal.activeController.getMetadata();
                            Objects.requireNonNull(metadataCompat2);
                            // String concatenation turns a missing album into the text "  •
                            // null", which the next line filters out.
                            albumName = "  •  " + metadataCompat2.getText("android.media.metadata.ALBUM");
                        } catch (Exception e) { }

                        // Example: label Player with album Hits gives Player  •  Hits; with no
                        // album the suffix contains null, so only Player is shown.
                        String trackDetails = applicationName + (!albumName.contains("null") ? albumName : "");

                        TextView titleView = panelHorizontal.panelView.findViewById(R.id.tracktext);
                        titleView.setBackgroundColor(panelHorizontal.backgroundColor);
                        titleView.setText(title);
                        titleView.setSelected(true);
                        titleView.setTextColor(panelHorizontal.textColor);

                        TextView trackInfo = panelHorizontal.panelView.findViewById(R.id.trackInfo);
                        trackInfo.setBackgroundColor(panelHorizontal.backgroundColor);
                        trackInfo.setSelected(true);
                        trackInfo.setTextColor(panelHorizontal.textColor);
                        trackInfo.setText(trackDetails);
                        trackInfo.setSelected(true);
                        SeekBar seekBar = panelHorizontal.panelView.findViewById(R.id.seekBar);

                        try {
                            MediaMetadata metadataCompat3 = panelHorizontal.activeController.getMetadata();
                            Objects.requireNonNull(metadataCompat3);
                            // Duration goes into mediaDuration and playback position into
                            // mediaPosition, both in milliseconds.
                            panelHorizontal.mediaDuration = metadataCompat3.getLong("android.media.metadata.DURATION");
                            PlaybackState stateCompat = panelHorizontal.activeController.getPlaybackState();
                            Objects.requireNonNull(stateCompat);
                            panelHorizontal.mediaPosition = stateCompat.getPosition();
                        } catch (Exception e) {
                            // When metadata or playback state is missing the bar is disabled, and
                            // mediaDuration and mediaPosition keep the values from an earlier
                            // refresh, which the labels and bar below then show.
                            seekBar.setEnabled(false);
                        }

                        TextView elapsedTime = panelHorizontal.panelView.findViewById(R.id.progress);
                        elapsedTime.setText(VolumePanelHorizontal.formatTime(panelHorizontal.mediaPosition));
                        elapsedTime.setTextColor(panelHorizontal.textColor);
                        TextView totalTime = panelHorizontal.panelView.findViewById(R.id.duration);
                        totalTime.setText(VolumePanelHorizontal.formatTime(panelHorizontal.mediaDuration));
                        totalTime.setTextColor(panelHorizontal.textColor);

                        // The cast binds before the division, so the bar counts whole seconds: a
                        // duration of 215000 ms gives a maximum of 215, and a position of 61500 ms
                        // a progress of 61.
                        seekBar.setMax((int) panelHorizontal.mediaDuration / 1000);
                        seekBar.setProgress((int) panelHorizontal.mediaPosition / 1000);

                        Runnable updateTask = panelHorizontal.progressRunnable;

                        try {
                            // While playing, any queued progressRunnable is removed before one is
                            // posted a second later, so repeated refreshes do not stack extra
                            // updates; in other states the pending one is cancelled. A null
                            // progressHandler skips both.
                            if (panelHorizontal.playbackState == PlaybackState.STATE_PLAYING) {
                                if (panelHorizontal.progressHandler != null) {
                                    panelHorizontal.progressHandler.removeCallbacks(updateTask);
                                    panelHorizontal.progressHandler.postDelayed(updateTask, 1000);
                                }
                            } else {
                                if (panelHorizontal.progressHandler != null) {
                                    panelHorizontal.progressHandler.removeCallbacks(updateTask);
                                }
                            }

                            // Registering the callback on uiHandler is the last step of a
                            // successful refresh, and the break below leaves the switch before the
                            // fallback.
                            panelHorizontal.activeController.registerCallback(panelHorizontal.mediaCallback, panelHorizontal.uiHandler);
                            break;
                        } catch (Exception e) {
                        }

                    } catch (Exception e) {
                    }
                } catch (Exception e) { }

                // Fallback after a failed refresh: the panel is marked as having no active
                // controller and, if uiHandler exists, a PanelActionRunnable with code 5, which
                // calls updateMediaSessions, is scheduled 500 ms later under the panel token.
                panelHorizontal.hasActiveController = false;
                if (panelHorizontal.uiHandler != null) {
                    // The pending media refresh carries the panel as its token, so it is removed.
                    panelHorizontal.uiHandler.removeCallbacksAndMessages(panelHorizontal);
                    HandlerCompat.postDelayed(panelHorizontal.uiHandler, new PanelActionRunnable(panelHorizontal, 5), panelHorizontal, 500);
                }

                break;
            // Acts only while the view is visible and VolumePanelHorizontal.panelOpening is set.
            // It hides the view, restores alpha to 1 and vertical offset to 0, then restarts the
            // panel.
            case 3:
                View anim_layout = (View) second;
                panelHorizontal = (VolumePanelHorizontal) first;
                if (anim_layout.getVisibility() == View.VISIBLE) {
                    if (VolumePanelHorizontal.panelOpening) {
                        anim_layout.setVisibility(View.GONE);
                        anim_layout.setAlpha(1.0F);
                        anim_layout.setTranslationY(0.0F);
                        panelHorizontal.restartPanel();
                    }
                }
                break;
            default:
                AudioManager mAudioManager = (AudioManager) first;
                Context context = (Context) second;

                if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                    try {
                        if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        }
                    } catch (Exception e1) {
                        // If setting the mode throws, the ToggleRingMode activity is opened
                        // instead; FLAG_ACTIVITY_NEW_TASK is needed because the given context may
                        // not be an activity.
                        Intent intent = new Intent(context, ToggleRingMode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
                break;
        }
    }
}
