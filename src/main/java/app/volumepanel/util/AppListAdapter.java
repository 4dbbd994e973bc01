/*
 * Binds a list of AppEntry objects to rows inflated from grid_item_apps_check, each row showing an
 * icon, a label and a checkbox. A newly inflated row keeps its looked-up child views in its tag,
 * and a recycled row reuses them, so findViewById runs once per row view instead of on every bind.
 */
package app.volumepanel.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import galrotix.volumepanelads.R;

/**
 * Adapter for a checkable app list; each row shows an AppEntry's icon, label and selected flag.
 */
public final class AppListAdapter extends ArrayAdapter<AppEntry> {
    public final Context context;
    public final int layoutResId;

    public AppListAdapter(Context context, ArrayList<AppEntry> list) {
        super(context, R.layout.grid_item_apps_check, list);
        this.context = context;
        this.layoutResId = R.layout.grid_item_apps_check;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;

        // A null convertView means the list has no spare row to recycle, so one is inflated with
        // attachToRoot false and the list attaches it itself.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.title = rowView.findViewById(R.id.txtItem);
            holder.icon = rowView.findViewById(R.id.imgItem);
            holder.checkBox = rowView.findViewById(R.id.checkBox);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        // Every bind overwrites all three views, the checkbox included, so a recycled row never
        // keeps the state of the entry it showed before.
        AppEntry app = getItem(position);
        holder.checkBox.setChecked(app.selected);
        holder.icon.setImageDrawable(app.icon);
        holder.title.setText(app.label);

        return rowView;
    }

    public static final class ViewHolder {
        public ImageView icon;
        public TextView title;
        public CheckBox checkBox;
    }
}
