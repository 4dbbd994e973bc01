/*
 * Asks the system to lift the lock screen and then closes at once. API 26 and up goes through
 * KeyguardManager.requestDismissKeyguard with no callback; older releases set
 * FLAG_DISMISS_KEYGUARD on the window.
 */
package galrotix.volumepanelads.activities;


import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

public class DismissKeyguard extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);
        } else {
            Window window = getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        // Finishes right after the request, without waiting for its outcome.
        finish();
    }
}
