/*
 * Runnable that animates one layout on the horizontal panel. Action 0 calls showLayoutDown and any
 * other value calls showLayoutUp, each with the layout captured at construction, so the task can
 * be posted to a handler and run later.
 */
package volumepanel.listeners;

import android.widget.LinearLayout;

import galrotix.volumepanelads.services.VolumePanelHorizontal;

public final class HorizontalLayoutTask implements Runnable {
   public  final int action;
   public final VolumePanelHorizontal horizontal;
   public final LinearLayout layout;
   public HorizontalLayoutTask(VolumePanelHorizontal horizontal,LinearLayout layout,int action) {
this.action=action;
this.horizontal=horizontal;
this.layout=layout;
    }
    @Override
    public final void run() {
        switch (action){
            case 0:
                horizontal.showLayoutDown(layout);
                break;
            default:
                horizontal.showLayoutUp(layout);
                break;

        }
    }
}
