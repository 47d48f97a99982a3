/*
 * Builds the list rows for a set of migration actions, dropping any action whose canRetry() is
 * true. Each row shows the action's icon, name, checkbox and description text, plus either a
 * selection area or a transfer-status indicator chosen from the manager status and the adapter
 * mode. Row clicks go from the holder's listener to onItemClick, which may first show a path
 * confirmation dialog or ask the hosting ActionBaseActivity for a password. Once any confirmation
 * is done, handleItemClick flips the checkbox and reports the new state to the ItemSelectListener.
 * When the host is asked to confirm, the row is kept in pendingHolder so toggleSelectAction can
 * finish the toggle later. The items list is shared by setItems, addAction and filterItems, and
 * positions are looked up by action type.
 */
package app.action.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.common.widget.CircleProgressBar;
import com.meizu.common.widget.LoadingView;
import com.meizu.datamigration.data.app.AppAction;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;

import app.migration.session.MigrationSession;
import settings.SettingsAction;
import action.ActionBase;
import action.ActionManager;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * 任务适配器
 *
 */
public class ActionBaseItemAdapter extends MzRecyclerView.Adapter {

    /**
     * Used for resources, toasts and dialogs; notifyHostChanged casts it to ActionBaseActivity, so
     * it must be that activity whenever the host confirmation path can run.
     */
    public Context context;
    /**
     * Shared ActionManager instance; its getStatus() == 1 switches rows to the selection layout
     * and the "selected/total" count text.
     */
    public ActionManager config;
    /**
     * Receives every checkbox change made by handleItemClick and toggleSelectAction, with the new
     * checked state.
     */
    public ItemSelectListener listener;

    public LayoutInflater inflater;
    /**
     * Typed as Object so non-ActionBase entries can sit in the list; the pending-flag passes treat
     * them as group boundaries, and the position lookups skip them.
     */
    public List<Object> items;
    /**
     * Row waiting for host password confirmation; set in handleItemClick and read by
     * toggleSelectAction.
     */
    public RecyclerView.ViewHolder pendingHolder = null;
    public ActionBase pendingAction;
    /**
     * True when the session role is 1; combined with isSoftBoxConnected() it forces the
     * no-write-permission text and the failed status icon.
     */
    public boolean readOnly;
    /**
     * Loaded once per adapter with a linear interpolator, so the animation runs at an even rate.
     */
    public Animation loadingAnim;
    /**
     * Defaults to 0; value 3 hides descriptions when not readOnly and keeps the transfer-status
     * layout even when the manager status is 1.
     */
    public int mode = 0;

    /**
     * Same setup as the mode constructor, with mode left at 0. If actions is null, setItems
     * returns early and items is not created.
     */
    public ActionBaseItemAdapter(Context context, List<ActionBase> actions, ItemSelectListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        config = ActionManager.getInstance(context);
        loadingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        loadingAnim.setInterpolator(new LinearInterpolator());
        readOnly = MigrationSession.getInstance(context).getRole() == 1;
        setItems(actions);
    }

    /**
     * readOnly is fixed here from the session role, so a later role change is not reflected in
     * this adapter.
     */
    public ActionBaseItemAdapter(Context context, int mode, List<ActionBase> actions, ItemSelectListener listener) {
        this.context = context;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        config = ActionManager.getInstance(context);
        loadingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        loadingAnim.setInterpolator(new LinearInterpolator());
        readOnly = MigrationSession.getInstance(context).getRole() == 1;
        this.mode = mode;
        setItems(actions);
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public final void setItems(List<ActionBase> list) {
        // A null list is ignored, keeping the current items.
        if (list == null) {
            return;
        }
        // A fresh list is built on each call, so later changes to the adapter list do not touch
        // the caller's list.
        items = new ArrayList<>();
        // Both branches keep the same entries, those whose canRetry() is false, in their original
        // order; the stream path is taken only when DeviceUtil.isNewAndroid() is true.
        if (list.size() > 0 && DeviceUtil.isNewAndroid()) {
            items.addAll(list.stream().filter(new Predicate<ActionBase>() {
                @Override
                public boolean test(ActionBase action) {
                    return !action.canRetry();
                }
            }).collect(Collectors.toList()));
        } else {
            MigrationLog.logDebugTagged("ActionBaseItemAdapter", " is Android M or lower");
            if (list.size() > 0) {
                for (ActionBase action : list) {
                    if (!action.canRetry()) {
                        items.add(action);
                    }
                }
            }
        }
        // Pending flags depend on which entry ends each group, so they are recomputed whenever the
        // list is replaced.
        updateExpandFlags();
    }

    /**
     * Removes in place every ActionBase whose isSelected() is false, keeping nulls and other
     * objects. The index advances only when nothing is removed, because remove(i) shifts the next
     * entry into slot i. For example, with [A unselected, B selected], A is removed at i=0, then B
     * is checked again at i=0 and kept.
     */
    public final void removeHiddenItems(List<Object> items) {
        for (int i = 0; i < items.size(); ) {
            Object object = items.get(i);
            if (object == null) {
                i++;
                continue;
            }
            if (!(object instanceof ActionBase)) {
                i++;
                continue;
            }
            ActionBase action = (ActionBase) object;
            if (!action.isSelected()) {
                items.remove(i);
                continue;
            }
            i++;
        }
    }

    /**
     * 添加任务，隐藏的任务不添加
     *
     * @param action
     * @return 任务所在位置，隐藏时返回 -1
     */
    public int addAction(ActionBase action) {
        // Actions whose canRetry() is true are never listed, which matches the filter in setItems.
        if (action.canRetry()) {
            MigrationLog.logDebugTagged("ActionBaseItemAdapter", "Action is hidden with name " + action.getName());
            return -1;
        }
        // contains() uses equals, so adding the same action twice leaves one entry.
        if (!items.contains(action)) {
            items.add(action);
        }
        refreshExpandState();
        // The position is found by action type, so if two entries share a type, the first one's
        // index is returned.
        return positionOf(action);
    }

    /**
     * 移除未选中的任务
     */
    public void filterItems() {
        // Works on the adapter's own list; the RecyclerView still has to be told that rows
        // changed.
        removeHiddenItems(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0 and view type 1, so onCreateViewHolder ignores viewType and
        // builds one kind of holder.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.action_item, null);
        ActionViewHolder holder = new ActionViewHolder(view);
        holder.itemLayout = (ViewGroup) view.findViewById(R.id.action_item_layout);
        holder.iconView = (ImageView) view.findViewById(R.id.action_item_icon);
        holder.nameView = (TextView) view.findViewById(R.id.action_item_name);
        holder.descriptionView = (TextView) view.findViewById(R.id.action_item_description);
        holder.selectLayout = (LinearLayout) view.findViewById(R.id.action_item_action_select_layout);
        holder.selectArea = (LinearLayout) view.findViewById(R.id.action_item_action_select_area_layout);
        holder.checkBox = (CheckBox) view.findViewById(R.id.action_item_checkbox);
        holder.expandFlag = (View) view.findViewById(R.id.action_item_expand_flag);
        holder.transferStatusLayout = (LinearLayout) view.findViewById(R.id.action_item_transfer_status_layout);
        holder.statusView = (ImageView) view.findViewById(R.id.action_item_status_view);
        holder.progressBar = (CircleProgressBar) view.findViewById(R.id.action_item_status_progress_bar);
        holder.loadingView = (LoadingView) view.findViewById(R.id.action_item_status_loading_view);

        // The listener goes on selectArea only, after the fields are bound, because
        // bindClickListener reads selectArea.
        holder.bindClickListener();
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ActionViewHolder holder = (ActionViewHolder) viewHolder;
        Object item = getItem(position);
        // Only ActionBase items set holder.action. key is cleared, and viewType is 2 for
        // merge-enabled actions and 1 otherwise.
        if (item instanceof ActionBase) {
            holder.action = (ActionBase) item;
            holder.key = null;
            holder.viewType = holder.action.isMergeEnabled() ? 2 : 1;
        }
        updateViewHolder(holder);
    }

    /**
     * 更新列表项内容
     *
     * @param holder
     */
    public final void updateViewHolder(ActionViewHolder holder) {
        // Always passes false, so the skipped-only filter in updateView never applies on a normal
        // bind.
        updateView(holder, false);
    }


    /**
     * 更新列表项内容
     *
     * @param holder
     */
    public void updateView(ActionViewHolder holder, boolean isExpandable) {
        if (holder.action == null) {
            MigrationLog.logDebugTagged("ActionBaseItemAdapter", "The action is null when update view.");
            return;
        }
        // In the expandable case only skipped actions are redrawn; every other action returns
        // before any view is touched.
        if (isExpandable && !holder.action.isSkipped()) {
            MigrationLog.logDebugTagged("ActionBaseItemAdapter", "Only need update expandable item.");
            return;
        }

        // The icon resource id comes from getSortOrder().
        holder.iconView.setImageResource(holder.action.getSortOrder());
        holder.nameView.setText(holder.action.getName());
        holder.checkBox.setChecked(holder.action.isSelected());
        // The checkbox stays visible but is disabled for inactive actions.
        holder.checkBox.setEnabled(holder.action.isActive());

        updateDescription(holder);
        updateItemLayout(holder);
    }

    /**
     * 更新描述信息
     *
     * @param viewHolder
     */
    public void updateDescription(RecyclerView.ViewHolder viewHolder) {
        ActionViewHolder holder = (ActionViewHolder) viewHolder;
        if (holder.action == null) {
            MigrationLog.logDebugTagged("ActionBaseItemAdapter", "The action is null.");
            return;
        }

        StringBuilder builder = new StringBuilder();
        int selectedItems = holder.action.getSelectedItems();
        // This check comes first, so the no-write-permission text replaces every count or size
        // text.
        if (readOnly && holder.action.isSoftBoxConnected()) {
            builder.append(context.getString(R.string.action_item_no_write_permission));
        } else {
            if (selectedItems > 0) {
                // With items selected, the retry count picks the text: 0 gives the count text, two
                // spaces and the formatted total size; 1 gives action_item_scale with the selected
                // count; 2 gives the size alone. Any other value leaves the text empty.
                switch (holder.action.getRetryCount()) {
                    case 0: {
                        appendSizeText(builder, holder.action);
                        builder.append("  " + FileUtils2.formatFileSize(holder.action.getTotalSize()));
                        break;
                    }
                    case 1: {
                        Object[] args = {String.valueOf(holder.action.getSelectedCount()),
                        };
                        builder.append(context.getString(R.string.action_item_scale, args));
                        break;
                    }
                    case 2: {
                        builder.append(FileUtils2.formatFileSize(holder.action.getTotalSize()));
                        break;
                    }
                }
            } else {
                // With nothing selected, the order is: not ready gives the calculating text; soft
                // box connected gives a permission text, with a separate one for AppAction;
                // otherwise the "none" text with the lowercased name, switching to the
                // no-permission variant when storage is not readable.
                if (!holder.action.isReady()) {
                    builder.append(
                            context.getString(
                                    R.string.action_item_calculating));
                } else if (holder.action.isSoftBoxConnected()) {
                    if (holder.action instanceof AppAction) {
                        builder.append(context.getString(R.string.action_item_no_app_permission));
                    } else {
                        builder.append(context.getString(R.string.action_item_no_permission));
                    }
                } else {
                    if (DeviceUtil.isStorageReadable()) {
                        builder.append(context.getString(
                                R.string.action_item_none, holder.action.getName().toLowerCase()));
                    } else {
                        builder.append(context.getString(
                                R.string.action_item_none_or_no_permission, holder.action.getName().toLowerCase()));
                    }
                }
            }
        }
        // In mode 3 without readOnly the built text is discarded, the description is hidden and
        // the name loses its padding so it sits alone.
        if (mode == 3 && !readOnly) {
            holder.descriptionView.setVisibility(View.GONE);
            holder.nameView.setPadding(0, 0, 0, 0);
        } else {
            holder.descriptionView.setText(builder.toString());
        }
    }

    public final void appendSizeText(StringBuilder builder, ActionBase action) {
        String text = "";

        int actionType = action.getActionType();
        // The count is the selected count alone, or "selected/total" when getStatus() is 1; for
        // example, 3 of 10 gives "3/10".
        String name = String.valueOf(action.getSelectedCount());
        if (config.getStatus() == 1) {
            name = action.getSelectedCount() + "/" + action.getSelectedItems();
        }

        // Types 518 and 519 use their own format strings; every other type uses action_item_scale.
        switch (actionType) {
            case 518:
                text = context.getString(R.string.action_item_image_scale, name);
                break;
            case 519:
                text = context.getString(R.string.action_item_vidio_scale, name);
                break;
            default:
                text = context.getString(R.string.action_item_scale, name);
                break;
        }
        builder.append(text);
    }

    /**
     * 更新任务项布局
     *
     * @param viewHolder
     */
    public void updateItemLayout(RecyclerView.ViewHolder viewHolder) {
        ActionViewHolder holder = (ActionViewHolder) viewHolder;
        // Only manager status 1 outside mode 3 shows the selection layout with the expandable
        // checkbox handling; every other case shows transfer status with plain handling.
        if (config.getStatus() == 1) {
            if (mode == 3) {
                updateTransferStatus(holder);
                updateCheckbox(holder, false);
            } else {
                showSelectLayout(holder);
                updateCheckbox(holder, true);
            }

        } else {
            updateTransferStatus(holder);
            updateCheckbox(holder, false);
        }
    }

    /**
     * 显示选择状态
     *
     * @param holder
     */
    public final void showSelectLayout(ActionViewHolder holder) {
        holder.selectLayout.setVisibility(View.VISIBLE);
        holder.transferStatusLayout.setVisibility(View.GONE);

        // The expand flag is shown only for skipped actions, the same ones updateView redraws in
        // its expandable case.
        if (!holder.action.isSkipped()) {
            holder.expandFlag.setVisibility(View.GONE);
        } else {
            holder.expandFlag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新状态
     *
     * @param holder
     */
    public final void updateTransferStatus(ActionViewHolder holder) {
        holder.selectLayout.setVisibility(View.GONE);
        holder.transferStatusLayout.setVisibility(View.VISIBLE);

        int status = holder.action.getStatus();
        // When readOnly and the soft box is connected, the failed icon is shown whatever the
        // action status.
        if (readOnly && holder.action.isSoftBoxConnected()) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);
            holder.statusView.setImageResource(R.drawable.action_status_failed);
            holder.statusView.setContentDescription(null);
        } else {
            // Status 2 shows the progress bar with getProgressPercent(), 3 the loading view, 1 the
            // pending icon and 5 the failed icon; any other value falls through to the success
            // icon.
            if (status == 2) {
                holder.statusView.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(holder.action.getProgressPercent());
                holder.progressBar.setContentDescription(context.getString(R.string.migration_content_desc_action_transfering));
            } else if (status == 3) {
                holder.progressBar.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                if (status == 1) {
                    holder.statusView.setImageResource(R.drawable.action_status_pendding);
                    holder.statusView.setContentDescription(context.getString(R.string.migration_content_desc_action_waitting));
                } else if (status == 5) {
                    holder.statusView.setImageResource(R.drawable.action_status_failed);
                    holder.statusView.setContentDescription(null);
                } else {
                    holder.statusView.setImageResource(R.drawable.action_status_success);
                    holder.statusView.setContentDescription(context.getString(R.string.migration_content_desc_action_success));
                }
            }
        }
    }

    /**
     * 更新选择框，以及相关状态
     *
     * @param viewHolder
     * @param isExpandable 是否为可情况，即是点击查看更多
     */
    public final void updateCheckbox(RecyclerView.ViewHolder viewHolder, boolean isExpandable) {
        ActionViewHolder holder = (ActionViewHolder) viewHolder;
        // For an active action on the expandable path, the row itself stops taking clicks. The
        // select area, which carries the click listener, is clickable with the item background
        // only for skipped actions; in every other case the row is clickable and the select area
        // is not.
        if (holder.action.isActive() && isExpandable) {
            holder.itemLayout.setClickable(false);
            if (holder.action.isSkipped()) {
                holder.selectArea.setClickable(true);
                Drawable background = DeviceUtil.getDrawable(context, R.drawable.mz_item_background);
                holder.selectArea.setBackground(background);
            } else {
                holder.selectArea.setClickable(false);
                holder.selectArea.setBackground(null);
            }
        } else {
            holder.itemLayout.setClickable(true);
            holder.selectArea.setClickable(false);
            holder.selectArea.setBackground(null);
        }
    }

    /**
     * Notifies only rows whose status is 2, so progress updates redraw just the rows that show a
     * progress bar.
     */
    public void refreshRunningItems() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Object object = items.get(i);
                if (object instanceof ActionBase) {
                    ActionBase action = (ActionBase) object;
                    if (action.getStatus() == 2) {
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Each ActionBase is reset to not pending. The entry just before a non-ActionBase entry, and
     * the last entry, are set to pending. For example, [A, B, sep, C] leaves B and C pending. An
     * entry's reset happens when it is visited, before the following boundary sets it, so the true
     * value sticks. The entry before a boundary and the last entry must be ActionBase, or the cast
     * fails.
     */
    public void refreshExpandState() {
        int size = items.size();
        for (int index = 0; index < size; index++) {
            Object obj = items.get(index);
            if (!(obj instanceof ActionBase)) {
                if (index > 0) {
                    ((ActionBase) items.get(index - 1)).setPending(true);
                }
            } else {
                ((ActionBase) obj).setPending(false);
            }
        }

        if (size > 0) {
            Object obj = items.get(size - 1);
            ((ActionBase) obj).setPending(true);
        }
    }

    /**
     * Update the flags for expand
     */
    public final void updateExpandFlags() {
        // Same pass as refreshExpandState; setItems uses this copy.
        int size = items.size();
        for (int index = 0; index < size; index++) {
            Object obj = items.get(index);
            if (!(obj instanceof ActionBase)) {
                if (index > 0) {
                    ((ActionBase) items.get(index - 1)).setPending(true);
                }
            } else {
                ((ActionBase) obj).setPending(false);
            }
        }
        if (size > 0) {
            Object obj = items.get(size - 1);
            ((ActionBase) obj).setPending(true);
        }
    }

    public final void handleItemClick(ActionBase action, RecyclerView.ViewHolder holder) {
        // A SettingsAction while the receiver has not opened the soft box is deferred: the row is
        // remembered and the host is asked for a password, and the checkbox is left unchanged for
        // now.
        if (action instanceof SettingsAction && !config.isReceiverOpenSoftBox()) {
            pendingHolder = holder;
            notifyHostChanged();
        } else {
            ActionViewHolder viewHolder = (ActionViewHolder) holder;
            // The new state is the inverse of what the checkbox shows, so the listener gets the
            // same value the user sees.
            boolean isCheck = !viewHolder.checkBox.isChecked();
            viewHolder.checkBox.setChecked(isCheck);
            listener.onSelectionChanged(action, isCheck);
        }
    }

    public void onItemClick(ActionBase action, RecyclerView.ViewHolder holder) {
        if (action instanceof SettingsAction) {
            // The dialog's positive button calls handleItemClick, which still sees the receiver
            // soft box closed and so goes on to the host password step.
            if (config.isSoftBoxConnected() && !config.isReceiverOpenSoftBox()) {
                showConfirmDialog(action.getPath(), action, holder);
            } else {
                handleItemClick(action, holder);
            }
        } else {
            if (action.hasBackup()) {
                // The backup flag is cleared before the dialog, so the next click on this action
                // skips the dialog.
                action.setHasBackup(false);
                showConfirmDialog(action.getPath(), action, holder);
            } else {
                int actionType = action.getActionType();
                // 这些类型的数据未准备好时不可选择
                if (actionType == 518 || actionType == 520 || actionType == 519) {
                    // These types are blocked with a toast until isReady() is true; other types
                    // skip this check.
                    if (!action.isReady()) {
                        MigrationLog.logDebugTagged("ActionBaseItemAdapter", " data is not ready, click on this");
                        Toast.makeText(context, R.string.migration_click_not_ready_toast,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                handleItemClick(action, holder);
            }
        }
    }

    public void toggleSelectAction() {
        // Finishes a deferred toggle from handleItemClick. The action is looked up as type 525
        // instead of taken from the holder, and nothing happens if that action or pendingHolder is
        // missing.
        ActionBase action = config.findActionByType(525);
        if (action != null && pendingHolder != null) {
            ActionViewHolder viewHolder = (ActionViewHolder) pendingHolder;
            boolean isCheck = !viewHolder.checkBox.isChecked();
            viewHolder.checkBox.setChecked(isCheck);
            listener.onSelectionChanged(action, isCheck);
        }
    }

    public final void showConfirmDialog(String path, final ActionBase action, final RecyclerView.ViewHolder holder) {
        MigrationDialog dialog = new MigrationDialog(context);
        // One listener serves both buttons: positive runs the normal click handling, negative only
        // dismisses.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        handleItemClick(action, holder);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        // The action's path is shown as the dialog message.
        dialog.setMessage(path);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), listener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), listener);
        dialog.show();
    }

    /**
     * 请求宿主界面进行确认
     */
    public final void notifyHostChanged() {
        // Hands the confirmation to the host activity, which later calls toggleSelectAction to
        // complete the change.
        if (context != null) {
            ((ActionBaseActivity) context).startPasswordConfirm();
        }
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public int findPositionById(int actionId) {
        for (int index = 0; index < getItemCount(); index++) {
            Object obj = getItem(index);
            // Matches on getActionType() and returns the first index found, or -1 when no entry
            // matches.
            if (obj == null || !(obj instanceof ActionBase) || ((ActionBase) obj).getActionType() != actionId) {
                continue;
            }
            return index;
        }
        return -1;
    }

    public int positionOf(ActionBase action) {
        return findPositionById(action.getActionType());
    }

    public void setPendingAction(ActionBase mActionClick) {
        pendingAction = mActionClick;
    }

    /**
     * Holds one row's views and its bound action; the click listener reads action when clicked, so
     * it follows whatever action was bound last.
     */
    public class ActionViewHolder extends ItemViewHolder {

        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(action, ActionViewHolder.this);
            }
        };

        /**
         * 2 for merge-enabled actions and 1 otherwise, set on each bind.
         */
        public int viewType;
        public ViewGroup itemLayout;
        public LinearLayout selectArea;
        public ImageView iconView;
        public TextView nameView;
        public TextView descriptionView;
        public CheckBox checkBox;
        public View expandFlag;

        public LinearLayout selectLayout;

        public LinearLayout transferStatusLayout;
        public ImageView statusView;
        public CircleProgressBar progressBar;
        public LoadingView loadingView;

        public ActionBase action;
        public String key;

        public ActionViewHolder(View view) {
            super(view);
        }

        @Override
        public View getContentView() {
            // The icon view serves as this row's content view.
            return iconView;
        }

        public void bindClickListener() {
            selectArea.setOnClickListener(clickListener);
        }

    }
}
