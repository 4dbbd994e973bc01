/*
 * Shows a crash screen for a crash caught by the CustomActivityOnCrash library. It builds one text
 * report from device version info, the library's error details and the activity log carried in the
 * launching intent. It then shows the report and wires a close button and a report button, both of
 * which receive that same text.
 */
package galrotix.volumepanelads;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PrefTextCalls;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import app.dialogs.ActionClickListener;
import app.dialogs.CrashReportClickListener;

public class OnError extends AppCompatActivity {

    public static final int DEFAULT_ERROR_CODE = 0;

    public OnError activity;
    @SuppressLint("RestrictedApi")
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        this.activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_activity);

        final Intent i = getIntent();

        // The report starts with the SDK level and release string, followed by the library's full
        // details and then the activity log extra; if that extra is missing, string concatenation
        // appends the word null.
        final String stackTrace = PrefTextCalls.startText(
                "SDK Version: " + Build.VERSION.SDK_INT
                        + "\nAndroid Version: " + Build.VERSION.RELEASE + "\n") +
                CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, i) +
                "\n\n Activity Log: \n" + i.getStringExtra("cat.ereza.customactivityoncrash.EXTRA_ACTIVITY_LOG");
        // A crash whose report mentions startForegroundService shows no screen: it gets a short
        // toast, then the process kills itself, with System.exit(10) as a further exit.
        if (stackTrace.contains("startForegroundService")) {
            Toast.makeText(this, "Something went wrong but we recovered, sorry for any inconvenience, please let me know you received this message", Toast.LENGTH_SHORT).show();
            finish();
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
        ((TextView) findViewById(R.id.details)).setText(stackTrace);
        findViewById(R.id.close).setOnClickListener(new ActionClickListener(DEFAULT_ERROR_CODE, activity));
        findViewById(R.id.email).setOnClickListener(new CrashReportClickListener(activity, stackTrace, DEFAULT_ERROR_CODE));
    }

}
