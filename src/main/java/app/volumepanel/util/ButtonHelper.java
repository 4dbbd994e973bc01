/*
 * Opens the clock app's alarm screen from a service and reports whether an alarm is scheduled.
 * openAlarmSettings first tries to close the notification shade through the accessibility service.
 * It then shows the alarm list, falls back to the set-alarm screen, and finally falls back to a
 * toast. getAlarmIcon and hasNextAlarm use the same lookup: the next alarm clock formatted as
 * weekday and time, or an empty string when none exists.
 */
package app.volumepanel.util;

import android.accessibilityservice.AccessibilityService;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.provider.AlarmClock;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import galrotix.volumepanelads.R;
import galrotix.volumepanelads.services.QSAccService;

public final class ButtonHelper {

    public static void openAlarmSettings(Service service) {
        try {
            // On Android 9 and later the shade is closed with a global accessibility action. If
            // instance.get() returns null, requireNonNull throws, and the empty catch lets the
            // alarm intent go ahead anyway.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Objects.requireNonNull(QSAccService.instance.get()).performGlobalAction(AccessibilityService.GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE);
            }
        }catch (Exception e){}

        Intent showAlarms = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        // NEW_TASK is required because the activity is started from a Service rather than an
        // Activity.
        showAlarms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            service.startActivity(showAlarms);
        } catch (Exception e) {
            // This runs only when starting ACTION_SHOW_ALARMS throws, for example when no app
            // handles it.
            Intent setAlarm = new Intent(AlarmClock.ACTION_SET_ALARM);
            setAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                service.startActivity(setAlarm);
            } catch (Exception ex) {
                Toast.makeText(service, "No application found to handle this request", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static Icon getAlarmIcon(Context context){
        String nextAlarm = "";
        try{
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // With no alarm scheduled, getNextAlarmClock returns null, requireNonNull throws and
            // nextAlarm stays empty.
            long triggerTime = Objects.requireNonNull(alarmManager.getNextAlarmClock()).getTriggerTime();
            Date alarmDate = new Date(triggerTime);
            // The formatted text is not shown anywhere. Only whether it is empty decides between
            // the alarm icon and the add-alarm icon.
            nextAlarm = new SimpleDateFormat("EE HH:mm", Locale.getDefault()).format(alarmDate);
        }catch(Exception ignored) {}
        if(nextAlarm.equals(""))
            return Icon.createWithResource(context, R.drawable.addalarm);
        else
            return Icon.createWithResource(context, R.drawable.alarm);
    }

    public static boolean hasNextAlarm(Context context){
        String nextAlarm = "";
        try{
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long triggerTime = Objects.requireNonNull(alarmManager.getNextAlarmClock()).getTriggerTime();
            Date alarmDate = new Date(triggerTime);
            nextAlarm = new SimpleDateFormat("EE HH:mm", Locale.getDefault()).format(alarmDate);
        }catch(Exception ignored) {}
        // Returns true only when an alarm clock is scheduled and its trigger time formatted
        // without an exception.
        return !nextAlarm.equals("");
    }
}
