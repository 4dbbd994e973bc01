package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.drawable.Icon;

import galrotix.volumepanelads.R;

/**
 * State of the bluetooth adapter for the bluetooth tile of the horizontal panel.
 */
public final class BluetoothStateHelper {

    /**
     * True when a headset or an A2DP audio device is connected. Without an adapter, or without
     * the permission to read the connection state, it is false.
     */
    public static boolean isConnected() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // isEnabled is checked first, so the profile states are never read from an adapter
            // that is off.
            return adapter != null && adapter.isEnabled()
                    && (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                    || adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED);
        } catch (Exception e) {
            // Any exception counts as not connected, including the SecurityException thrown
            // without the permission.
            return false;
        }
    }

    /**
     * The tile icon: connected, on, or off.
     */
    public static Icon getIcon(Context context) {
        // Connected takes priority; the adapter is read again below, so its state may have changed
        // between the two reads.
        if (isConnected()) {
            return Icon.createWithResource(context, R.drawable.ic_bluetooth_connected_black_24dp);
        }
        boolean enabled;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            enabled = adapter != null && adapter.isEnabled();
        } catch (Exception e) {
            // An adapter that cannot be read gets the off icon.
            enabled = false;
        }
        return Icon.createWithResource(context, enabled ? R.drawable.bluetooth_enabled : R.drawable.bluetooth_disabled);
    }
}
