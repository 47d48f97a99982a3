/*
 * Binds a list of AppInfo entries to RecyclerView rows that show an icon, a name and a formatted
 * size. A second row layout also shows a result for each app. The constructor's mode picks the
 * layout in onCreateViewHolder and decides whether onBindViewHolder fills the result icon and
 * status text. Icons come from a saved PNG through Picasso when that file exists. Otherwise they
 * come from the AppInfo, then from the installed package, then from a default drawable.
 */
package backup.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import com.meizu.datamigration.backup.data.AppInfo;
import com.meizu.datamigration.backup.utils.BackupPathUtils;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.MzBackupUtils;
import com.meizu.datamigration.meizu.R;
import com.squareup.picasso.Picasso;

import flyme.support.v7.widget.MzRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class AppDataListAdapter extends MzRecyclerView.Adapter<AppDataListAdapter.AppViewHolder> {
    public Context context;
    /**
     * Held by reference, not copied, and getItemCount calls size() on it, so it must be non-null
     * once the adapter is attached.
     */
    public ArrayList<AppInfo> appList = null;
    public PackageManager packageManager;
    public HashMap<String, AppInfo> appInfoMap = new HashMap<>();

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public ImageView installedIcon;
        public TextView nameView;
        public TextView sizeView;
        public TextView statusView;

        public AppViewHolder(View view) {
            super(view);
        }
    }

    /**
     * 0 selects the plain row layout and any other value selects the reinstall layout; only 1 also
     * fills the result icon and status in onBindViewHolder.
     */
    public int mode;

    public AppDataListAdapter(ArrayList<AppInfo> appList, Context context, int mode) {
        PackageManager pm = context.getPackageManager();
        this.packageManager = pm;
        this.appList = appList;
        this.context = context;
        // getItemId returns the position itself, so an item's id follows its place in the list
        // rather than the item.
        setHasStableIds(true);
        this.mode = mode;
    }

    public final void loadIcon(AppViewHolder holder, AppInfo appInfo) {
        // The path is the icon directory constant followed by the package name and .png; for
        // example, package a.b gives APP_ICON_DIR + "a.b.png".
        File iconFile = new File(BackupPathUtils.APP_ICON_DIR + appInfo.getPackageName() + ".png");
        if (iconFile.exists()) {
            // Picasso falls back to the default launcher drawable if loading the file fails.
            Picasso.get().load(iconFile)
                    .error(R.drawable.mzbackup_ic_default_launcher)
                    .into(holder.iconView);
        } else {
            // Cancels any Picasso load still pending for this recycled ImageView, so that load
            // cannot later overwrite the drawable set below.
            Picasso.get().cancelRequest(holder.iconView);
            Drawable icon = appInfo.getIcon();
            if (icon == null) {
                try {
                    // The result is cached on the AppInfo so later binds of the same entry skip
                    // the lookup. A package that is not installed throws NameNotFoundException and
                    // leaves icon null.
                    icon = this.packageManager.getApplicationIcon(appInfo.getPackageName());
                    appInfo.setIcon(icon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The default drawable is not cached on the AppInfo, so a failed package lookup is
                // tried again on every bind.
                if (Objects.isNull(icon)) {
                    icon = ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.mzbackup_ic_default_launcher, null);
                }
            }
            // If no drawable was found, the view keeps the image from its previous binding.
            if (icon != null) {
                holder.iconView.setImageDrawable(icon);
            }
        }
    }

    public void onBindViewHolder(AppViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder == null) {
            return;
        }
        AppInfo appinfo = this.appList.get(position);
        if (appinfo == null) {
            return;
        }
        Logger2.log("AppDataListAdapter", "app info path = " + appinfo.getIconPath() + ",position: " + position);
        loadIcon(holder, appinfo);
        holder.nameView.setText(appinfo.getName());
        holder.sizeView.setText(MzBackupUtils.formatFileSize(this.context, appinfo.getSize(), false));
        if (this.mode == 1) {
            // A flags value of -1 gets the failure icon and shows the status text. Any other value
            // gets the success icon and hides the status text.
            if (appinfo.getFlags() == -1) {
                Drawable failIcon = ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.mzbackup_ic_failed, null);
                holder.installedIcon.setImageDrawable(failIcon);
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                Drawable failIcon = ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.mz_progressloading_success_color_blue, null);
                holder.installedIcon.setImageDrawable(failIcon);
                holder.statusView.setVisibility(View.GONE);
            }
        }
    }

    public int getItemCount() {
        return appList.size();
    }

    public long getItemId(int position) {
        return position;
    }

    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppViewHolder holder = null;
        // Mode 0 rows leave statusView and installedIcon null; onBindViewHolder uses those views
        // only when mode is 1.
        if (mode == 0) {
            View inflate = LayoutInflater.from(this.context).inflate(R.layout.mzbackup_app_data_list_item, parent, false);
            holder = new AppViewHolder(inflate);
            holder.iconView = (ImageView) inflate.findViewById(R.id.item_app_icon);
            holder.nameView = (TextView) inflate.findViewById(R.id.item_app_name);
            holder.sizeView = (TextView) inflate.findViewById(R.id.item_app_size);
        } else {
            View inflate = LayoutInflater.from(this.context).inflate(R.layout.mzbackup_reinstall_app_data_list_item, parent, false);
            holder = new AppViewHolder(inflate);
            holder.iconView = (ImageView) inflate.findViewById(R.id.item_app_icon);
            holder.nameView = (TextView) inflate.findViewById(R.id.item_app_name);
            holder.sizeView = (TextView) inflate.findViewById(R.id.item_app_size);
            holder.statusView = (TextView) inflate.findViewById(R.id.install_status);
            holder.installedIcon = (ImageView) inflate.findViewById(R.id.installed_success);
        }

        return holder;
    }

    public boolean isEnabled(int i) {
        return true;
    }
}
