package galrotix.volumepanelads.activities;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.KeyguardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyguardManager;

/** The keyguard step before a panel's settings shortcut (job 20): it asks for the dismissal and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DismissKeyguardTest.RecordingKeyguardManager.class)
public class DismissKeyguardTest {

    /** Robolectric's keyguard keeps no record of the request: this one notes who asked. */
    @Implements(KeyguardManager.class)
    public static class RecordingKeyguardManager extends ShadowKeyguardManager {
        /**
         * Static, so the test reads it without the shadow instance. It is not reset between tests.
         */
        static Activity requester;

        @Implementation
        protected void requestDismissKeyguard(Activity activity, KeyguardManager.KeyguardDismissCallback callback) {
            // The callback is dropped, so no dismissal result ever comes back. The test checks
            // only the request and the finish.
            requester = activity;
        }
    }

    @Test
    public void itAsksTheKeyguardToDismissAndFinishes() {
        DismissKeyguard activity = Robolectric.buildActivity(DismissKeyguard.class).setup().get();

        assertSame(activity, RecordingKeyguardManager.requester);
        assertTrue(activity.isFinishing());
    }
}
