/*
 * Shows a filtered list of ActionBase items in a RecyclerView, one row per action, each inflated
 * from the action_item layout. setItems and appendItems copy the given actions into the shared
 * items list, dropping nulls, skipped actions and duplicates; neither calls a notify method, so
 * callers refresh the view themselves. onCreateViewHolder looks up each row view once and stores
 * it on an ActionItemViewHolder. onBindViewHolder attaches the row's action to that holder, and
 * bindItemView fills the icon, name and checkbox from it. When the ActionManager start mode is 1,
 * the selection and transfer areas of each bound row are hidden.
 */
package app.action.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.common.widget.CircleProgressBar;
import com.meizu.common.widget.LoadingView;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;

import action.ActionBase;
import action.ActionManager;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ActionBaseItemAdapter2 extends MzRecyclerView.Adapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Shared ActionManager instance fetched once in the constructor; its start mode is read on
     * every bind.
     */
    public ActionManager settings;

    /**
     * Rows in display order. Each entry is an ActionBase even though the type is Object, because
     * only setItems and appendItems add to it. Stays null when the constructor gets a null list.
     */
    public List<Object> items;

    public ActionBaseItemAdapter2(Context context, List<ActionBase> items) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        settings = ActionManager.getInstance(this.context);
        setItems(items);
    }

    @SuppressLint("NewApi")
    public final void setItems(List<ActionBase> items) {
        // A null list is ignored and the current items are kept, while an empty list clears them.
        if (items == null) {
            return;
        }

        // A new list replaces the old one, so earlier entries are dropped rather than merged.
        this.items = new ArrayList<>();
        if (items.size() > 0) {
            items.stream().forEach(new Consumer<ActionBase>() {
                @Override
                public void accept(ActionBase item) {
                    // contains relies on ActionBase.equals, so of two equal actions only the first
                    // is kept; skipped actions never become rows.
                    if (item == null || item.isSkipped() || ActionBaseItemAdapter2.this.items.contains(item)) {
                        return;
                    }
                    ActionBaseItemAdapter2.this.items.add(item);
                }
            });
        }

    }

    public void notifyStatusChanged() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Object itemObj = items.get(i);
                // Only rows whose action status equals 2 are refreshed, with one notifyItemChanged
                // per row; the others are left untouched.
                if (itemObj instanceof ActionBase && ((ActionBase) itemObj).getStatus() == 2) {
                    notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public final void updateItemVisibility(RecyclerView.ViewHolder h) {
        ActionItemViewHolder holder = (ActionItemViewHolder) h;

        // Only start mode 1 changes visibility; in other modes the layouts keep whatever
        // visibility they already have.
        if (settings.getStartMode() == 1) {
            hideTransferViews(holder);
        }
    }

    public final void hideTransferViews(ActionItemViewHolder holder) {
        holder.selectLayout.setVisibility(View.GONE);
        holder.transferLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because only setItems and appendItems fill the list, and both add only
        // ActionBase entries.
        ActionBase action = (ActionBase) getItem(position);
        // If an action became skipped after it was added, the recycled holder keeps showing its
        // previous content.
        if (action.isSkipped())
            return;
        ActionItemViewHolder h = (ActionItemViewHolder) holder;
        // The action is stored on the holder so that bindItemView can read it without the
        // position.
        ActionItemViewHolder.setAction(h, action);
        bindItemView(h, false);
    }

    /**
     * Fills a row from the action stored on its holder. With isPayload true, only actions whose
     * isMergeEnabled returns true are rebound. onBindViewHolder always passes false, so a full
     * bind runs there.
     */
    public final void bindItemView(ActionItemViewHolder h, boolean isPayload) {
        if (ActionItemViewHolder.getAction(h) == null) {
            MigrationLog.logDebugTagged("ActionBaseItemAdapter", "The action is null when update view.");
            return;
        }

        if (isPayload && !ActionItemViewHolder.getAction(h).isMergeEnabled()) {
            MigrationLog.logDebugTagged("ActionBaseItemAdapter", "Only need update expandable item.");
            return;
        }

        h.icon.setImageResource(ActionItemViewHolder.getAction(h).getSortOrder());
        h.nameView.setText(ActionItemViewHolder.getAction(h).getName());

        h.checkBox.setChecked(ActionItemViewHolder.getAction(h).isSelected());

        // The checkbox shows the selection but can be toggled only while the action is active.
        h.checkBox.setEnabled(ActionItemViewHolder.getAction(h).isActive());

        // Padding is reset and the description hidden on every bind, so each recycled row starts
        // from the same state.
        h.nameView.setPadding(0, 0, 0, 0);
        h.descView.setVisibility(View.GONE);

        updateItemVisibility(h);
    }

    @SuppressLint("NewApi")
    public void appendItems(List<ActionBase> items) {
        if (items == null) {
            return;
        }

        // Adds to the existing list with the same filters as setItems, including the duplicate
        // check against rows already present. No notify call is made.
        if (items.size() > 0) {
            items.stream().forEach(new Consumer<ActionBase>() {
                @Override
                public void accept(ActionBase item) {
                    if (item == null || item.isSkipped() || ActionBaseItemAdapter2.this.items.contains(item)) {
                        return;
                    }
                    ActionBaseItemAdapter2.this.items.add(item);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored, so every row uses the single action_item layout.
        View itemView = inflater.inflate(R.layout.action_item, null);
        ActionItemViewHolder hi = new ActionItemViewHolder(itemView);

        hi.layout = (ViewGroup) itemView.findViewById(R.id.action_item_layout);
        hi.layout.setClickable(true);

        hi.icon = (ImageView) itemView.findViewById(R.id.action_item_icon);
        hi.nameView = (TextView) itemView.findViewById(R.id.action_item_name);
        hi.descView = (TextView) itemView.findViewById(R.id.action_item_description);
        hi.selectLayout = (LinearLayout) itemView.findViewById(R.id.action_item_action_select_layout);
        hi.selectAreaLayout = (LinearLayout) itemView.findViewById(R.id.action_item_action_select_area_layout);
        hi.checkBox = (CheckBox) itemView.findViewById(R.id.action_item_checkbox);
        hi.expandFlag = itemView.findViewById(R.id.action_item_expand_flag);

        hi.transferLayout = (LinearLayout) itemView.findViewById(R.id.action_item_transfer_status_layout);
        hi.statusView = (ImageView) itemView.findViewById(R.id.action_item_status_view);
        hi.progressBar = (CircleProgressBar) itemView.findViewById(R.id.action_item_status_progress_bar);
        hi.loadingView = (LoadingView) itemView.findViewById(R.id.action_item_status_loading_view);

        return hi;
    }

    /**
     * Caches the row's views and the ActionBase it shows. The view fields are filled by
     * onCreateViewHolder, and the action by setAction.
     */
    public static class ActionItemViewHolder extends ItemViewHolder {
        public ViewGroup layout;
        public ImageView icon;
        public TextView nameView;
        public TextView descView;
        public LinearLayout selectLayout;
        public LinearLayout selectAreaLayout;
        public CheckBox checkBox;
        public View expandFlag;

        public LinearLayout transferLayout;
        public ImageView statusView;
        public CircleProgressBar progressBar;
        public LoadingView loadingView;

        public ActionBase action;

        public ActionItemViewHolder(View view) {
            super(view);
        }

        @Override
        public View getContentView() {
            // The icon serves as the content view that ItemViewHolder requires.
            return icon;
        }

        public static ActionBase getAction(ActionItemViewHolder h) {
            return h.action;
        }

        /**
         * Returns the action it stored, so a caller can assign it and use it in one expression.
         */
        public static ActionBase setAction(ActionItemViewHolder h, ActionBase action) {
            h.action = action;
            return action;
        }
    }
}
