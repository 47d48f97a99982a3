/*
 * Shows the items of one migration action so the user can change which of them are selected.
 * onCreate reads the "action_type" extra, looks the action up in ActionManager and finishes at
 * once if none is found; otherwise setupList picks an adapter, turns on multi-choice checking and
 * copies each item's saved selected flag into the list's check state. It then binds
 * DataMigrationService and registers checkListener, so the list refreshes when that action stops.
 * While editing, every check change rewrites the title and the AppData entry's state. Confirm
 * copies the check state back into the items and the action, queues the total-length update on an
 * io thread and finishes; closing the editing mode finishes without copying.
 */
package com.meizu.datamigration.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import action.ActionBase;
import action.ActionItem;
import action.ActionManager;
import action.FileListAction;

import app.action.ui.ActionDetailAdapter;
import app.action.ui.ActionDetailBaseAdapter;
import app.action.ui.ActionDetailGroupAdapter;
import app.action.ui.ActionItemDetailAdapter;
import app.action.ui.FastScrollLetterAdapter;
import app.action.ui.MigrationBaseActivity;
import helper.ListStyleHelper;
import helper.ResourceCache;
import app.migration.session.SessionCallback;

import com.meizu.datamigration.data.app.AppAction;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.DataMigrationService;
import com.meizu.datamigration.util.AppUtils;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationLog;

import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerFastScrollLetter;
import flyme.support.v7.widget.TwoStateTextView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Callable;

public class ActionDetailActivity extends MigrationBaseActivity {
    private static final String TAG = "ActionDetail";

    /**
     * The fast scroller reappears this many milliseconds after scrolling goes idle; both durations
     * are also in milliseconds.
     */
    private static final int FAST_SCROLL_HIDE_DELAY = 350;
    private static final int FAST_SCROLL_HIDE_DURATION = 256;
    private static final int FAST_SCROLL_SHOW_DURATION = 256;

    /**
     * The only message DetailHandler acts on; it is removed and re-sent on scroll state changes.
     */
    private static final int MSG_ANIMATE_SHOW = 1;

    /**
     * Set in onServiceConnected and cleared in onDestroy, so it is non-null only between a made
     * connection and teardown.
     */
    public DataMigrationService migrationService = null;
    public ServiceConnection serviceConnection = null;
    public flyme.support.v7.app.ActionBar actionBar;

    /**
     * Reaches the activity through a weak reference, so a delayed show message still queued cannot
     * keep a closed activity alive; if the activity is gone the message is logged and dropped.
     */
    public static class DetailHandler extends Handler {
        public WeakReference<ActionDetailActivity> activityRef;

        public DetailHandler(WeakReference<ActionDetailActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            ActionDetailActivity activity = activityRef.get();
            if (activity == null) {
                MigrationLog.logDebugTagged(TAG, "activity is null.");
                return;
            }

            if (msg.what == MSG_ANIMATE_SHOW) {
                // Moves the scroller back to its resting x of 0 at full opacity, undoing the
                // slide-out and fade started in setupFastScroller.
                activity.fastScroller.animate().translationX(0f).alpha(1f)
                        .setDuration(FAST_SCROLL_SHOW_DURATION)
                        .setInterpolator(activity.interpolator).start();
            }
        }
    }

    /**
     * Filled from action.getItems() in loadAction; updateAppDataSelection reads it by list
     * position.
     */
    public List<ActionItem> items;
    /**
     * Created only by setupFastScroller, so it stays null for every adapter except the fast-scroll
     * letter one; onDestroy checks for that.
     */
    public DetailHandler handler = null;
    public RecyclerFastScrollLetter fastScroller;

    public SessionCallback checkListener = new SessionCallback() {
        @Override
        public void onStopped(int actionType, boolean cancelled) {
            // The service reports every action, so only stops of this screen's action type are
            // acted on.
            if (actionType == action.getActionType()) {
                adapter.notifyDataSetChanged();
                // After the refresh, if fewer detail rows remain than rows are checked, every row
                // is checked again and the title count is recomputed.
                if (adapter.getDetailCount() < recyclerView.getCheckedItemCount()) {
                    recyclerView.checkedAll();
                    updateTitle();
                }
            }
        }

    };

    public boolean created;
    public ActionManager manager;

    // editor mode
    public MultiChoiceView multiChoiceView;
    public TwoStateTextView selectAllView;
    public MzRecyclerView recyclerView;

    public ActionDetailBaseAdapter adapter;

    public ActionBase action;

    /**
     * Used by both the show and hide animations of the fast scroller, so they share one easing
     * curve.
     */
    public Interpolator interpolator = new interpolator.CubicBezierInterpolator(0.2f, 0f, 0.2f, 1f);

    public Button confirmButton;

    public View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows for which the adapter has no item are logged and skipped, so only real items
            // get their selected flag rewritten from the check state.
            final int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                final ActionItem item = adapter.getDetail(i);
                if (item == null) {
                    MigrationLog.logErrorTagged(TAG, "The item is null. position = " + i);
                    continue;
                }

                item.selected = recyclerView.isItemChecked(i);
            }

            // The action counts as selected when at least one row is checked, e.g. 3 of 10 checked
            // gives true and 0 gives false.
            if (recyclerView.getCheckedItemCount() == 0) {
                action.setSelected(false);
            } else {
                action.setSelected(true);
            }

            // updateSelection and updateTotalLength are handed to io.reactivex.Observable rather than run inline.
            // finish() below does not wait for them.
            io.reactivex.Observable.fromCallable(new Callable<Object>() {
                @Override
                public Object call() {
                    action.updateSelection();
                    manager.updateTotalLength();
                    return new Object();
                }
            })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe();

            finish();
        }
    };

    /**
     * A tap flips only that row's check; the multi-choice listener then updates the title.
     */
    public MzRecyclerView.OnItemClickListener itemClickListener = new MzRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView parent, View view, int position, long id) {
            recyclerView.setItemChecked(position, !recyclerView.isItemChecked(position));
        }
    };

    /**
     * The editing mode is the whole editing UI here: its close button and its destruction both
     * finish the activity without copying checks back.
     */
    public MzRecyclerView.MultiChoiceModeListener multiChoiceListener = new MzRecyclerView.MultiChoiceModeListener() {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            multiChoiceView = new MultiChoiceView(ActionDetailActivity.this);
            selectAllView = (TwoStateTextView) multiChoiceView.getSelectAllView();
            // The total is the detail count, the same number the select-all click compares
            // against.
            selectAllView.setTotalCount(adapter.getDetailCount());
            multiChoiceView.setOnCloseItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            multiChoiceView.setOnSelectAllItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts as a toggle: with 5 details and 5 checked it unchecks all; with 3
                    // checked it checks all 5.
                    if (adapter.getDetailCount() == recyclerView.getCheckedItemCount()) {
                        recyclerView.unCheckedAll();
                    } else {
                        recyclerView.checkedAll();
                    }

                    // Here need to notify the header item checked state after performing the selectAll operation.
                    if (adapter instanceof ActionDetailGroupAdapter) {
                        adapter.notifyDataSetChanged();
                    }

                    updateTitle();
                }
            });
            mode.setCustomView(multiChoiceView);
            // Called only after the custom view is set up, because updateTitle writes to
            // multiChoiceView and selectAllView.
            updateTitle();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            finish();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            updateTitle();

            // The checked state only works for the GroupHeaderView when selection state changes.
            if (adapter instanceof ActionDetailGroupAdapter) {
                ActionDetailGroupAdapter groupAdapter = (ActionDetailGroupAdapter) adapter;
                // The header of the changed row's group is refreshed only when it is on screen;
                // its child index is pos minus the first visible position, e.g. first 10 and
                // header 12 gives child 2.
                int pos = groupAdapter.findGroupStart(position);
                final int first = recyclerView.getFirstPosition();
                final int last = recyclerView.getLastPosition();
                if (pos < first || pos > last) {
                    return;
                }

                final View child = recyclerView.getChildAt(pos - first);
                final RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                groupAdapter.refreshHolder(holder);
            }
        }

    };

    /**
     * Every close path, including confirm and leaving the editing mode, goes through here and gets
     * the same close transition.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.mz_edit_new_close_enter, R.anim.mz_edit_new_close_exit);
    }

    /**
     * A missing extra gives type 0; if the manager finds no action, action stays null and items
     * are left unchanged, which onCreate treats as a reason to finish.
     */
    public final void loadAction(Intent intent) {
        final int actionType = intent.getIntExtra("action_type", 0);
        action = manager.findActionByType(actionType);
        if (action != null) {
            items = action.getItems();
        }
    }

    /**
     * Must run after the adapter is attached; rows the adapter reports as disabled are skipped and
     * keep their current check state.
     */
    public final void restoreSelection() {
        final int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            final ActionItem item = adapter.getDetail(i);
            if (item == null) {
                MigrationLog.logErrorTagged(TAG, "The item is null. position = " + i);
                continue;
            }

            boolean isSelectable = adapter.isEnabled(i);
            if (isSelectable) {
                recyclerView.setItemChecked(i, item.selected);
            }
        }
    }

    public final void setupList() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        if (!DeviceUtil.isNewLayout()) {
            // Only the older layout is offset for the action bar.
            applyActionBarMargin(findViewById(R.id.base_detail_relative_layout));
        }

        recyclerView = (MzRecyclerView) findViewById(R.id.migration_base_item_detail_list);

        // Type 265 uses the item adapter, type 257 the letter adapter with a fast scroller, a
        // FileListAction the grouped adapter, and anything else the plain adapter.
        if (!isStandardAction(action)) {
            adapter = new ActionItemDetailAdapter(this, action);
        } else {
            if (action.getActionType() == 257) {
                adapter = new FastScrollLetterAdapter(this, action);
                // Runs after the letter adapter is assigned, since setupFastScroller casts
                // this.adapter to it.
                setupFastScroller();
            } else if (action instanceof FileListAction) {
                adapter = new ActionDetailGroupAdapter(this, (FileListAction) action, recyclerView);
            } else {
                adapter = new ActionDetailAdapter(this, action);
            }
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setChoiceMode(5);
        recyclerView.setMultiChoiceModeListener(multiChoiceListener);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setEnableDragSelection(true);
        recyclerView.setLayoutManager(layoutManager);

        ListStyleHelper.apply(recyclerView);
        // Checks are restored last, once the adapter and choice mode are in place, so
        // setItemChecked applies to the bound rows.
        restoreSelection();
    }

    /**
     * Hides the scroller as soon as scrolling starts and shows it again a short delay after it
     * stops, using the handler so the delay can be cancelled.
     */
    public final void setupFastScroller() {
        handler = new DetailHandler(new WeakReference<ActionDetailActivity>(this));
        final FastScrollLetterAdapter adapter = (FastScrollLetterAdapter) this.adapter;
        fastScroller = (RecyclerFastScrollLetter) findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setBackgroundColorSet(adapter.getColorMap());
        fastScroller.setVisibility(View.VISIBLE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    // Clearing a pending show first stops a show queued by an earlier idle state
                    // from running during a new scroll.
                    handler.removeMessages(MSG_ANIMATE_SHOW);
                    fastScroller.animate()
                            .translationX(fastScroller.getWidth()).alpha(0f)
                            .setInterpolator(interpolator)
                            .setDuration(FAST_SCROLL_HIDE_DURATION)
                            .start();
                } else {
                    handler.removeMessages(MSG_ANIMATE_SHOW);
                    // Only one show stays pending even when the list goes idle several times
                    // within the delay.
                    handler.sendEmptyMessageDelayed(MSG_ANIMATE_SHOW, FAST_SCROLL_HIDE_DELAY);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * onServiceConnected registers checkListener and refreshes the list; a disconnect is only
     * logged and migrationService keeps its reference.
     */
    public final void bindMigrationService() {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MigrationLog.logDebugTagged(TAG, "ServiceConnected");
                final DataMigrationService.LocalBinder binder = (DataMigrationService.LocalBinder) service;
                migrationService = binder.getService();
                migrationService.addListener(checkListener);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                MigrationLog.logDebugTagged(TAG, "onServiceDisconnected!");
            }
        };

        bindService(new Intent(this, DataMigrationService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.migration_base_detail);

        confirmButton = (Button) findViewById(R.id.action_base_detail_confirm);
        confirmButton.setOnClickListener(confirmListener);
        // The manager must be set before loadAction, which uses it to find the action.
        manager = ActionManager.getInstance(this);
        created = true;
        final Intent intent = getIntent();
        loadAction(intent);
        // Returning here skips setupList, which needs a non-null action, and skips the service
        // bind.
        if (action == null) {
            MigrationLog.logDebugTagged(TAG, " mAction is null, just return");
            finish();
            return;
        }
        setupList();
        bindMigrationService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The action bar title is blanked and no up arrow is shown.
        actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared resource cache is released whenever this screen is destroyed.
        ResourceCache.getInstance().release();
        // migrationService is non-null only after onServiceConnected, so the listener is removed
        // only for a connection that was actually made.
        if (migrationService != null) {
            migrationService.removeListener(checkListener);
            migrationService = null;
        }
        // serviceConnection is set only by bindMigrationService, so an activity that finished
        // early for lack of an action never calls unbindService.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        if (handler != null) {
            // A null token removes every pending message, so no show animation runs after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Actions of type 265 are shown with the plain item adapter.
     */
    public final boolean isStandardAction(ActionBase action) {
        return action.getActionType() != 265;
    }

    @SuppressLint("StringFormatMatches")
    public final void updateTitle() {
        // No checked rows gives a title built from the action name; otherwise the title carries
        // the count, e.g. 4 gives the multiple-selection string with 4.
        final int count = recyclerView.getCheckedItemCount();

        String title;
        if (count == 0) {
            title = getResources().getString(R.string.action_item_detail_list_title_select_none, action.getName());
            selectAllView.setSelectedCount(0);
        } else {
            title = getResources()
                    .getString(R.string.action_item_detail_list_title_select_multiple, count);
            selectAllView.setSelectedCount(count);
        }

        multiChoiceView.setTitle(title);
        updateAppDataSelection();
    }

    /**
     * The AppData entry stays selectable only while at least one item after it is selected.
     * Otherwise it is greyed out and unchecked.
     */
    public final void updateAppDataSelection() {
        // Applies only to an app action shown with the plain adapter on the new layout; other
        // screens return without change.
        if (action instanceof AppAction && adapter instanceof ActionDetailAdapter && DeviceUtil.isNewLayout()) {
            MigrationLog.logDebugTagged(TAG, "updateAppDataSelectItem");
            final int count = recyclerView.getCount();
            // The entry sits at the default index, so at least one row must follow it; if that
            // index were 0, a list of 1 row would return here.
            if (count <= (AppUtils.getDefaultValue() + 1)) {
                return;
            }

            // Also returns unless the item at that index has the expected item type.
            if (items.get(AppUtils.getDefaultValue()).itemType != 65798) {
                return;
            }

            ActionDetailAdapter adapter = (ActionDetailAdapter) this.adapter;
            // Any checked row after the entry, e.g. row 3 of 5 when the index is 0, restores full
            // opacity and stops the scan.
            for (int i = (AppUtils.getDefaultValue() + 1); i < count; i++) {
                if (recyclerView.isItemChecked(i)) {
                    adapter.setAlpha(1f);
                    return;
                }
            }

            // With no later row checked the adapter is dimmed to 0.4 and the entry is unchecked if
            // it was checked.
            adapter.setAlpha(0.4f);
            if (recyclerView.isItemChecked(AppUtils.getDefaultValue())) {
                recyclerView.setItemChecked(AppUtils.getDefaultValue(), false);
            }
        }
    }

}
