package app.volumepanel.util;

import android.content.Context;
import android.graphics.drawable.Icon;
import android.provider.Settings;
import android.widget.Toast;

import galrotix.volumepanelads.R;

public final class CaptionsHelper {

    /**
     * Flips the "odi_captions_enabled" secure setting; an unset value counts as off. Writing
     * secure settings needs extra permission, so a failure shows a toast instead.
     */
    public static void toggleCaptions(Context context){
        boolean captionsStatus = (Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),
                "odi_captions_enabled", 0) == 1);
        try{
            Settings.Secure.putInt(context.getApplicationContext().getContentResolver(),
                    "odi_captions_enabled", captionsStatus ? 0 : 1);
        }catch (Exception e){
            Toast.makeText(context, R.string.additonal_perms_req, Toast.LENGTH_LONG).show();
        }
    }

    public static Icon getCaptionsIcon(Context context){
        boolean captionsStatus = (Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),
                "odi_captions_enabled", 0) == 1);
        // Only the value 1 counts as on; an unset value shows the off icon.
        return Icon.createWithResource(context, captionsStatus ? R.drawable.captions_on : R.drawable.captions_off);
    }

}
