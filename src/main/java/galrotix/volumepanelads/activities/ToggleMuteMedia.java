/*
 * Toggles media mute, refreshes the pinned shortcuts, and closes at once. When launched with a
 * VIEW action, it first shows a toast with the media label and tile icon.
 */
package galrotix.volumepanelads.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.volumepanel.util.MediaVolumeHelper;
import app.volumepanel.util.VolPanelUtils;

import galrotix.volumepanelads.R;

public class ToggleMuteMedia extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_toolbox);
        MediaVolumeHelper.toggleMediaMute(this);
        VolPanelUtils.updatePinnedShortcuts(this);
        // The action is null-checked before comparing, so launches without an action skip the
        // toast.
        if (getIntent().getAction() != null && getIntent().getAction().equals("android.intent.action.VIEW")) {
            VolPanelUtils.showIconToast(this, MediaVolumeHelper.getMediaLabel(this), this, MediaVolumeHelper.getMediaTileIcon(this));
        }
        finish();
    }
}
