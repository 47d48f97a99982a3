/*
 * Shows a list of ActionItem rows, each with an icon, a name, a checkbox, a description and a
 * status area that holds a loading view, a result icon or a circular progress bar. updateActions
 * installs the list on the first call; later calls compute a DiffUtil diff against the current
 * list, so only changed rows are rebound. onCreateViewHolder looks up each row's views once and
 * keeps them in an ActionViewHolder. onBindViewHolder stores the row's item in that holder and
 * then runs bindActionState and bindSizeText, both of which read the item back from the holder.
 */
package app.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.common.widget.CircleProgressBar;
import com.meizu.common.widget.LoadingView;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.List;
import java.util.Objects;

import model.ActionItem;
import app.action.ui.ItemViewHolder;

public class ActionItemAdapter extends MzRecyclerView.Adapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * The list currently shown, or null until the first updateActions call; getItem and
     * getItemCount treat null as an empty list. The caller's list is held by reference, so
     * changing it without calling updateActions changes what rows read without telling the view.
     */
    public List<ActionItem> actions;

    public ActionItemAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * actions must not be null, since both branches call size() on it. On the first call the list
     * is adopted and reported as a range inserted at 0; on later calls the old list is diffed
     * against the new one.
     */
    public void updateActions(final List<ActionItem> actions) {
        if (this.actions == null) {
            this.actions = actions;
            notifyItemRangeInserted(0, actions.size());
        } else {
            DiffUtil.Callback callback = new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return ActionItemAdapter.this.actions.size();
                }

                @Override
                public int getNewListSize() {
                    return actions.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    MigrationLog.logDebugTagged("ICloudActionItemAdapter", " areItemsTheSame");
                    // Rows count as the same item when their ids match; for such pairs DiffUtil
                    // then asks areContentsTheSame whether the row needs rebinding.
                    return ActionItemAdapter.this.actions.get(oldItemPosition).getId() ==
                            actions.get(newItemPosition).getId();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    ActionItem newAction = actions.get(newItemPosition);
                    ActionItem oldAction = ActionItemAdapter.this.actions.get(oldItemPosition);
                    MigrationLog.logDebugTagged("ICloudActionItemAdapter", " areContentsTheSame newAction " + newAction + " oldAction " + oldAction);
                    // Every field the row displays is compared, including status, transfer status
                    // and progress, so a change in progress alone marks the row as changed and
                    // rebinds it.
                    return newAction.getId() == oldAction.getId()
                            && newAction.isEnabled() == oldAction.isEnabled()
                            && Objects.equals(newAction.getName(), oldAction.getName())
                            && newAction.getIconResId() == oldAction.getIconResId()
                            && newAction.getDescriptionType() == oldAction.getDescriptionType()
                            && newAction.isSelected() == oldAction.isSelected()
                            && newAction.getCount() == oldAction.getCount()
                            && newAction.getTotalSize() == oldAction.getTotalSize()
                            && newAction.getStatus() == oldAction.getStatus()
                            && newAction.getTransferStatus() == oldAction.getTransferStatus()
                            && newAction.getProgress() == oldAction.getProgress();
                }
            };
            // The diff is computed while the field still holds the old list, because the callback
            // reads the field as the old side; the field is swapped before dispatching so that
            // rows rebound by the dispatched updates read the new list.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback);
            this.actions = actions;
            diffResult.dispatchUpdatesTo(this);
        }
    }

    public void bindActionState(ActionViewHolder holder) {
        // With no item in the holder the method returns early and leaves the views as the last
        // binding of this holder set them.
        if (ActionViewHolder.getAction(holder) == null) {
            MigrationLog.logDebugTagged("ICloudActionItemAdapter", "The action is null when update view.");
            return;
        }

        MigrationLog.logDebugTagged("ICloudActionItemAdapter", " holder.mAction " + ActionViewHolder.getAction(holder));
        // Update action.
        holder.iconView.setImageResource(ActionViewHolder.getAction(holder).getIconResId());
        holder.nameView.setText(ActionViewHolder.getAction(holder).getName());
        holder.checkBox.setChecked(ActionViewHolder.getAction(holder).isSelected());
        holder.checkBox.setEnabled(ActionViewHolder.getAction(holder).isEnabled());
        // This text does not survive binding, because onBindViewHolder calls bindSizeText right
        // after this method and that call replaces it.
        holder.descriptionView.setText("count " + ActionViewHolder.getAction(holder).getCount());

        // Status picks the area that is shown: 0 shows the loading view, -1 shows the failed icon,
        // and any other value shows the selection area and hides the status area.
        int status = ActionViewHolder.getAction(holder).getStatus();
        if (status == 0) {
            holder.selectLayout.setVisibility(View.GONE);
            holder.transferStatusLayout.setVisibility(View.VISIBLE);
            holder.statusView.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        } else if (status == -1) {
            holder.selectLayout.setVisibility(View.GONE);
            holder.transferStatusLayout.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setImageResource(R.drawable.action_status_failed);
        } else {
            holder.selectLayout.setVisibility(View.VISIBLE);
            holder.transferStatusLayout.setVisibility(View.GONE);
        }

        // Below is for transfer status: 1 shows the progress, -1 and 2 show a result icon.
        if (ActionViewHolder.getAction(holder).getTransferStatus() != 0) {
            // A non-zero transfer status overrides the layout chosen from status above; values
            // other than -1, 1 and 2 match no case and keep that layout.
            switch (ActionViewHolder.getAction(holder).getTransferStatus()) {
                case -1:
                case 2:
                    holder.selectLayout.setVisibility(View.GONE);
                    holder.transferStatusLayout.setVisibility(View.VISIBLE);
                    holder.loadingView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setImageResource(ActionViewHolder.getAction(holder).getTransferStatus() == 2 ?
                                    R.drawable.action_status_success : R.drawable.action_status_failed);
                    break;
                case 1:
                    holder.selectLayout.setVisibility(View.GONE);
                    holder.transferStatusLayout.setVisibility(View.VISIBLE);
                    holder.statusView.setVisibility(View.GONE);
                    holder.loadingView.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // Both values are divided by the same factor so that the maximum fits in an
                    // int while the ratio between progress and maximum is kept.
                    long total = ActionViewHolder.getAction(holder).getTotalSize();
                    // For a total of 5,000,000,000: 5,000,000,000 / 2,147,483,647 = 2, so scale is
                    // 3, the maximum becomes 1,666,666,666 and a progress of 2,500,000,000 becomes
                    // 833,333,333, still one half. Any total up to Integer.MAX_VALUE gives scale 1
                    // and leaves both values unchanged; the added 1 also keeps scale from ever
                    // being 0.
                    long scale = total / Integer.MAX_VALUE + 1;
                    holder.progressBar.setMax((int) (total / scale));
                    holder.progressBar.setProgress((int) (ActionViewHolder.getAction(holder).getProgress() / scale));
                    break;
            }
        }
    }

    /**
     * Returns null rather than throwing while no list is installed; once a list exists, an index
     * outside it throws.
     */
    public Object getItem(int i) {
        return (this.actions == null) ? null : this.actions.get(i);
    }

    @Override
    public int getItemCount() {
        return (this.actions == null) ? 0 : this.actions.size();
    }
    public void bindSizeText(ActionViewHolder holder) {
        StringBuilder sb = new StringBuilder();
        // Type 0 shows two spaces followed by the formatted total size, type 1 shows the count
        // inside the action_item_scale string resource, and any other type leaves the description
        // empty.
        switch (ActionViewHolder.getAction(holder).getDescriptionType()) {
            case 0:
                sb.append("  " +
                        FileUtils2.formatFileSize(ActionViewHolder.getAction(holder).getTotalSize()));
                break;
            case 1:
                Object[] args = {String.valueOf(ActionViewHolder.getAction(holder).getCount())};
                sb.append(context.getString(R.string.action_item_scale, args));
                break;
        }
        holder.descriptionView.setText(sb.toString());
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MigrationLog.logDebugTagged("ICloudActionItemAdapter", " onBindViewHolder " + position);
        ActionViewHolder h = (ActionViewHolder) holder;
        // The item goes into the holder first because both bind methods read it back from there
        // rather than taking it as a parameter.
        ActionViewHolder.setAction(h, (ActionItem) getItem(position));

        // Update action.
        bindActionState((ActionViewHolder) holder);
        // This must run after bindActionState, since it overwrites the description text that
        // method sets.
        bindSizeText((ActionViewHolder) holder);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Each view is looked up once here and kept in the holder, so binding a row does not have
        // to search its layout.
        View view = inflater.inflate(R.layout.action_item, null);
        ActionViewHolder holder = new ActionViewHolder(view);
        holder.itemLayout = (ViewGroup)view.findViewById(R.id.action_item_layout);
        holder.iconView = (ImageView) view.findViewById(R.id.action_item_icon);
        holder.nameView = (TextView) view.findViewById(R.id.action_item_name);
        holder.descriptionView = (TextView) view.findViewById(R.id.action_item_description);
        holder.selectLayout = (LinearLayout) view.findViewById(R.id.action_item_action_select_layout);
        holder.selectAreaLayout = (LinearLayout) view.findViewById(R.id.action_item_action_select_area_layout);
        holder.checkBox = (CheckBox) view.findViewById(R.id.action_item_checkbox);
        holder.transferStatusLayout = (LinearLayout) view.findViewById(R.id.action_item_transfer_status_layout);
        holder.statusView = (ImageView) view.findViewById(R.id.action_item_status_view);
        holder.progressBar = (CircleProgressBar) view.findViewById(R.id.action_item_status_progress_bar);
        holder.loadingView = (LoadingView) view.findViewById(R.id.action_item_status_loading_view);
        // The expand flag is hidden on every row this adapter creates.
        view.findViewById(R.id.action_item_expand_flag).setVisibility(View.GONE);
        return holder;
    }

    /**
     * Holds one row's views and the item currently bound to it; the item is read and written
     * through the static getAction and setAction helpers, and setAction also returns the item it
     * stored.
     */
    public class ActionViewHolder extends ItemViewHolder {
        public ViewGroup itemLayout;
        public ImageView iconView;
        public TextView nameView;
        public TextView descriptionView;
        public LinearLayout selectLayout;
        public LinearLayout selectAreaLayout;
        public CheckBox checkBox;
        public LinearLayout transferStatusLayout;
        public ImageView statusView;
        public CircleProgressBar progressBar;
        public LoadingView loadingView;

        public ActionItem action;

        public static ActionItem getAction(ActionViewHolder viewHolder) {
            return viewHolder.action;
        }

        public static ActionItem setAction(ActionViewHolder viewHolder, ActionItem action) {
            viewHolder.action = action;
            return action;
        }

        public ActionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public View getContentView() {
            return iconView;
        }
    }
}
