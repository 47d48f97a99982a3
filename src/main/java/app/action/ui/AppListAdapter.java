/*
 * Backs a ListView or GridView of apps, one row per AppItem with its icon, name and a check mark.
 * Row views are recycled through their tag, which holds the views looked up when the row was first
 * inflated. A null app list counts as empty, and getView binds data only when the position is
 * still inside the list.
 */
package app.action.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.datamigration.meizu.R;

import java.util.concurrent.CopyOnWriteArrayList;

import action.AppItem;

public class AppListAdapter extends BaseAdapter{
    public Context context;
    /**
     * May be null, in which case getCount reports 0 rows.
     */
    public CopyOnWriteArrayList<AppItem> apps;

    public AppListAdapter(Context context, CopyOnWriteArrayList<AppItem> apps){
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        if (apps!=null){
            return apps.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the AppItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder = null;
        // A new row is inflated and its views are stored in the tag; a recycled row gets its views
        // back from that tag.
        if (convertView == null){
            holder = new AppViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.app_item_list, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.checkbox = (ImageView) convertView.findViewById(R.id.app_checkbox);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
            convertView.setTag(holder);
        }else{
            holder = (AppViewHolder)convertView.getTag();
        }
        // When position is not below the list's current size, nothing is bound, so a recycled row
        // keeps its earlier contents.
        if (apps!=null&&apps.size()>position){
            AppItem item = apps.get(position);
            holder.icon.setImageBitmap(item.getBitmap());
            // The check image is shown only for checked apps and is GONE otherwise, so it takes no
            // space.
            if (item.isChecked()){
                holder.checkbox.setVisibility(View.VISIBLE);
            }else{
                holder.checkbox.setVisibility(View.GONE);
            }
            holder.nameView.setText(item.getName());
        }
        return convertView;
    }

    public class AppViewHolder{
        public ImageView icon;
        public ImageView checkbox;
        public TextView nameView;
    }
}
