/*
 * Shows the entries of one action as rows with an icon, a name, an optional description and a
 * checkbox, reading the list from action.getItems() once at construction. Row layout is adjusted
 * at creation time according to the action type. An alpha value dims the names of one item type,
 * and changing it redraws only the row at AppUtils.getCurrentPosition().
 */
package app.action.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.common.widget.AnimCheckBox;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.AppUtils;
import com.meizu.datamigration.util.MigrationLog;

import icon.ActionIconLoader;
import action.ActionBase;
import action.ActionItem;

import java.util.List;

public class ActionDetailAdapter extends ActionDetailBaseAdapter {
    public Context context;
    public ActionBase action;
    /**
     * Taken from the action once; getItemCount and getDetail both read this list.
     */
    public final List<ActionItem> details;
    public LayoutInflater inflater;
    /**
     * Starts at 1 and is applied only to names of items with itemType 65798.
     */
    public float alpha;
    /**
     * Fixed for the adapter's life, so every holder gets the same layout adjustment.
     */
    public int actionType;

    public ActionDetailAdapter(Context context, ActionBase action) {
        this.context = context;
        this.action = action;
        details = action.getItems();
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionType = this.action.getActionType();
        alpha = 1;
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public ActionItem getDetail(int position) {
        return details.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.action_item_detail, null);
        DetailViewHolder holder = new DetailViewHolder(view);
        holder.iconView = (ImageView) view.findViewById(R.id.action_item_detail_icon);
        holder.nameView = (TextView) view.findViewById(R.id.action_item_detail_name);
        holder.descriptionView = (TextView) view.findViewById(R.id.action_item_detail_description);
        holder.checkBox = (AnimCheckBox) view.findViewById(android.R.id.checkbox);
        holder.layout = (RelativeLayout) view.findViewById(R.id.action_item_detail_layout);
        // Types 518 and 257 get the large-icon layout and 519 the folder layout; other types keep
        // the layout as inflated.
        if (actionType == 518 || actionType == 257) {
            adjustBigIconLayout(holder);
        } else if (actionType == 519) {
            adjustFolderIconLayout(holder);
        }
        return holder;
    }

    /**
     * Enlarges the icon with equal top and bottom margins, pads the row vertically and gives the
     * checkbox equal left and right margins.
     */
    public final void adjustBigIconLayout(DetailViewHolder holder) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iconView.getLayoutParams();
        params.width = context.getResources().getDimensionPixelOffset(R.dimen.action_item_detail_big_icon_width);
        params.height = context.getResources().getDimensionPixelOffset(R.dimen.action_item_detail_big_icon_height);
        params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.action_item_detail_big_icon_margin);
        params.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.action_item_detail_big_icon_margin);
        holder.iconView.setLayoutParams(params);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.action_item_detail_big_icon_name_padding);
        holder.layout.setPadding(0, padding, 0, padding);
        RelativeLayout.LayoutParams checkboxParams = (RelativeLayout.LayoutParams)
                holder.checkBox.getLayoutParams();
        checkboxParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.action_item_detail_checkbox_app_margin);
        checkboxParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.action_item_detail_checkbox_app_margin);
        holder.checkBox.setLayoutParams(checkboxParams);
    }

    /**
     * Resizes the icon, adds top padding and sets a background drawable behind it.
     */
    public final void adjustFolderIconLayout(DetailViewHolder holder) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.iconView.getLayoutParams();
        params.width = context.getResources().getDimensionPixelOffset(R.dimen.action_item_detail_icon_width);
        params.height = context.getResources().getDimensionPixelOffset(R.dimen.action_item_detail_icon_folder_height);
        holder.iconView.setLayoutParams(params);
        holder.iconView.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.action_item_detail_icon_folder_padding_top), 0, 0);
        holder.iconView.setBackground(context.getDrawable(R.drawable.migration_folder_background));
    }

    public void setAlpha(float alpha) {
        // An unchanged value returns early, so no row is redrawn.
        if (this.alpha == alpha) {
            return;
        }
        this.alpha = alpha;
        // Only this one position is notified, so other visible rows keep the old alpha until they
        // are bound again.
        int firstVisiblePosition = AppUtils.getCurrentPosition();
        notifyItemChanged(firstVisiblePosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        DetailViewHolder holder = (DetailViewHolder) viewHolder;
        ActionItem item = getDetail(position);
        // A null item is logged and the holder keeps whatever it showed before.
        if (item == null) {
            MigrationLog.logErrorTagged("ActionDetailAdapter", "The item is null. position = " + position);
            return;
        }
        holder.detailType = item.fullPath;
        bindDetail(holder, item);
    }

    public final void bindDetail(DetailViewHolder holder, ActionItem item) {
        Drawable d = item.getIcon();
        // The item's own drawable is used when present; otherwise ActionIconLoader fills the view.
        if (d != null) {
            holder.iconView.setImageDrawable(d);
        } else {
            ActionIconLoader.loadIcon(context, holder.iconView, item);
        }

        holder.nameView.setText(item.itemName);
        // Holders are reused, so other rows reset alpha to 1 explicitly.
        if (item.itemType == 65798) {
            holder.nameView.setAlpha(alpha);
        } else {
            holder.nameView.setAlpha(1);
        }
        String description = item.getDisplayName();
        // Visibility is set on both paths because a reused holder may carry the other state.
        if (action.isCancelled() || description == null) {
            holder.descriptionView.setVisibility(View.GONE);
        } else {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(description);
        }
    }

    public class DetailViewHolder extends ItemViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView descriptionView;
        public AnimCheckBox checkBox;
        public RelativeLayout layout;
        /**
         * Set on each bind from the item's fullPath.
         */
        public String detailType;

        public DetailViewHolder(View view) {
            super(view);
        }

        @Override
        public View getContentView() {
            return iconView;
        }
    }

}
