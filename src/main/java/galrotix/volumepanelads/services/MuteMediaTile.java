package galrotix.volumepanelads.services;

import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import app.volumepanel.util.MediaVolumeHelper;

/**
 * Quick-settings tile that mutes media and restores it (MediaVolumeHelper.toggleMediaMute); its
 * icon shows what a tap would do and its label the media level.
 */
public class MuteMediaTile extends TileService {
    @Override
    public void onStartListening() {
        super.onStartListening();
        // The tile is refreshed each time it becomes visible, because the media volume may have
        // changed while it was hidden.
        updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        MediaVolumeHelper.toggleMediaMute(this);
        // The tile is updated after the toggle, so the icon and the label reflect the new state.
        updateTile();
    }

    public void updateTile() {
        Tile tile = getQsTile();
        tile.setIcon(MediaVolumeHelper.getMediaTileIcon(this));
        tile.setLabel(MediaVolumeHelper.getMediaLabel(this));
        tile.updateTile();
    }
}
