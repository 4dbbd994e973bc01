package galrotix.volumepanelads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/** The crash screen (job 21): its email button hands the mail app a report with the error details. */
@RunWith(RobolectricTestRunner.class)
public class OnErrorTest {

    @Test
    public void emailButtonMailsTheErrorDetails() {
        // The extras CustomActivityOnCrash puts on the intent that opens its error activity.
        Intent crash = new Intent(RuntimeEnvironment.getApplication(), OnError.class)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE",
                        "java.lang.IllegalStateException: no panel\n\tat galrotix.volumepanelads.VolumePanelMain.onCreate")
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_ACTIVITY_LOG", "VolumePanelMain created");
        OnError screen = Robolectric.buildActivity(OnError.class, crash).setup().get();

        // The button ends the process once the mail is handed on: the test stops that exit.
        SecurityManager previous = System.getSecurityManager();
        // Only the exit check refuses. The empty checkPermission lets every other check pass,
        // including the setSecurityManager call in finally that puts the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            screen.findViewById(R.id.email).performClick();
            // Reached only when the click returns without asking to exit. The SecurityException
            // from checkExit goes to the empty catch.
            fail("the process should end after the mail");
        } catch (SecurityException expected) {
        } finally {
            // The previous manager is restored whatever the click throws, so later tests run
            // without this one.
            System.setSecurityManager(previous);
        }

        // The mail app was started before the exit was asked for, so its intent is still queued
        // here.
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("java.lang.IllegalStateException: no panel"));
        assertTrue(text, text.contains("VolumePanelMain created"));
    }
}
