package galrotix.volumepanelads.services;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin behind the "keep alive" switch: being an active admin keeps the app's process
 * from being killed as readily. No policy is used, so nothing is overridden.
 */
public class AdminService extends DeviceAdminReceiver {
}
