/*
 * Runnable that performs one deferred action on the horizontal panel, chosen by an action code: 0
 * re-enables slider refreshes, 5 opens the voice assistant, and every other code refreshes the
 * media sessions. The static openAssistant helper works from any Context and tries three launches
 * in turn, stopping at the first one that starts.
 */
package volumepanel.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import galrotix.volumepanelads.services.VolumePanelHorizontal;

public final class HorizontalAssistantTask implements Runnable {
    public final  int action;
     public final VolumePanelHorizontal horizontal;
    public HorizontalAssistantTask(VolumePanelHorizontal horizontal,int action) {
        this.action=action;
        this.horizontal=horizontal;
    }
    @Override
    public final void run() {
        // Codes 1 to 4 and any value outside 0 to 5 all take the same media refresh path.
        switch (action){
            case 0:
                // Slider refreshes are allowed again after the delay that blocked them.
                horizontal.allowSliderRefresh = true;
                break;
            case 1:horizontal.updateMediaSessions();  break;
            case 2: horizontal.updateMediaSessions();  break;
            case 3: horizontal.updateMediaSessions();  break;
            case 4: horizontal.updateMediaSessions();  break;
            case 5: openAssistant(horizontal); break;
            default: horizontal.updateMediaSessions();  break;
        }
    }

    /**
     * Opens a voice-command handler; if none resolves, a toast is shown and the store listing for
     * the assistant app is opened. The vertical panel's assistant tile uses it too.
     */
    public static void openAssistant(Context context) {
        try {
            Intent intent2 = new Intent(Intent.ACTION_VOICE_COMMAND);
            // NEW_TASK is required when the context is a service or another non-activity context.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        } catch (Exception e) {
            Toast.makeText(context, "Assistant Not Found", Toast.LENGTH_SHORT).show();
            // The market: scheme needs an installed store app to handle it. When none does, the
            // resulting ActivityNotFoundException leads to the https listing.
            try {
                Intent intent2 = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            } catch (ActivityNotFoundException anfe) {
                try {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox"));
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                } catch(Exception ignored){}
            }
        }
    }
}
