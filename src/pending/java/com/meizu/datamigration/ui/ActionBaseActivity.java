/*
 * Provides the shared base for the migration progress screens. It binds DataMigrationService,
 * builds the action list once the service connects, and turns the service's ShareEventListener
 * callbacks into list refreshes, progress updates and dialogs. Subclasses supply the
 * screen-specific behaviour through the abstract hooks, such as onServiceBound, onShareFinished
 * and createClickListener. Progress is driven by ActivityHandler, which re-posts an update message
 * every 200 ms after a share starts, until onShareComplete or onDestroy removes it. Most branches
 * switch on migrationStore.getState() and shareRoleManager.getRole(), so the same screen behaves
 * differently by state and role.
 */
package com.meizu.datamigration.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.meizu.datamigration.R;
import com.meizu.datamigration.capture.BootUpInstallActivity;
import com.meizu.datamigration.capture.DataReceiverActivity;
import com.meizu.datamigration.capture.DataSenderActivity;
import com.meizu.datamigration.data.ActionBase;
import com.meizu.datamigration.data.DataManager;
import com.meizu.datamigration.data.app.AppMigrationItem;
import com.meizu.datamigration.share.ShareSession;
import com.meizu.datamigration.share.connection.ConnectionManager;
import com.meizu.datamigration.share.service.DataMigrationService;
import com.meizu.datamigration.share.service.MigrationPrefs;
import com.meizu.datamigration.share.service.ShareEventListener;
import com.meizu.datamigration.share.service.ShareNotifier;
import com.meizu.datamigration.share.service.ShareServiceHelper;
import com.meizu.datamigration.util.AppLogger;
import com.meizu.datamigration.util.CtaUtils;
import com.meizu.datamigration.util.FrameAnimator;
import com.meizu.datamigration.util.SettingsKeys;
import com.meizu.datamigration.util.SizeFormatter;

import androidx.recyclerview.widget.LinearLayoutManager;
import flyme.support.v7.widget.MzRecyclerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.g;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses must implement every abstract hook below. onCreate binds the views first, then the
 * state, then the screen tips. The action list and adapter appear only later, when the service
 * connection arrives.
 */
public abstract class ActionBaseActivity extends MigrationBaseActivity {
    private static final String TAG = "ActionBaseActivity";
    /**
     * Saved and restored across recreation under the key "mNeedAnimatActions", and reset to true
     * in initState before any saved value is applied.
     */
    protected boolean animateActions = true;
    /**
     * Read from the intent extra "key_openmode_activity" (default 1). For role 0 it is passed to
     * getActions to pick which actions the list shows.
     */
    protected int openMode;
    protected MzRecyclerView itemList;
    protected StateView headerState;
    protected Button navigationButton;
    protected Button retryButton;
    protected View nextButtonLayout;
    protected ActionPresenter actionPresenter;
    /**
     * Set in onStop only when the window has no focus, and cleared again in onResume.
     */
    protected boolean stoppedInBackground;
    protected DataManager migrationStore;
    protected ShareServiceHelper shareServiceHelper;

    /**
     * Stays null until onServiceConnected runs, which is why most calls on it are guarded.
     */
    protected DataMigrationService migrationService = null;
    private ServiceConnection serviceConnection = null;

    protected ShareSession shareSession = null;
    protected RelativeLayout noneLayout;
    protected RelativeLayout baseLayout;
    protected RelativeLayout statusLayout;
    protected View operationLayout;
    protected MigrationPrefs shareRoleManager = null;

    protected Context appContext;
    /**
     * Starts at 9 so that the first updateProgress call raises it to 10 and pushes progress tips
     * at once, instead of waiting ten ticks.
     */
    protected long progressTick = 9;

    /**
     * Set by onShareStart, or by restoreState when the store is already in state 2. onBackPressed
     * reads it to tell a share that has not yet begun from a running one.
     */
    protected boolean shareStarted = false;
    /**
     * Holds the subscription made in startTipRotation, so onShareComplete and onDestroy can
     * dispose it.
     */
    private Disposable progressDisposable;

    protected flyme.support.v7.app.ActionBar actionBar = null;
    protected ActionAdapter actionAdapter = null;

    protected DotAnimButton operationButton = null;
    /**
     * True only when the activity was recreated from saved state. Combined with shareStarted, it
     * makes setupRecyclerView call markShareStarted on the new adapter.
     */
    private boolean restoredState = false;
    private RelativeLayout summaryLayout;
    /**
     * Ensures the 60-frame done animation plays at most once per activity instance. Later
     * showDoneAnimation calls jump straight to the last frame.
     */
    private boolean doneAnimPlayed;
    private ImageView doneAnimImage;
    private flyme.support.v7.app.AlertDialog batteryDialog = null;
    protected TextView totalDataSummary;
    protected TextView statusText;
    private View tipsView;
    private com.meizu.common.widget.b tipsPopup;
    private MenuItem screenMenuItem;
    /**
     * Long.MIN_VALUE until initState stamps the creation time that isSessionExpired measures
     * against.
     */
    private long createdTime = Long.MIN_VALUE;
    protected TextView tipText;
    protected LinearLayout doubleButtonLayout;
    protected Button backMainButton;
    protected Button resumeButton;
    /**
     * Boxed flag: initState sets it to true so the first screenObserver callback skips the toast.
     * Every callback after that clears it and shows a toast.
     */
    protected Boolean screenToastPending;
    /**
     * Handles row taps. In state 1, a tap on an ActionBase that has items opens the detail screen
     * when the action failed, or is handed to the adapter with its ViewHolder otherwise. In state
     * 4, a tap on an AppMigrationItem opens the failed-apps screen. Other states ignore taps.
     */
    private MzRecyclerView.OnItemClickListener itemClickListener = new MzRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView parent, View view, int position, long id) {
            if (migrationStore.getState() == 1) {
                Object object = actionAdapter.getItem(position);

                if (object != null && object instanceof ActionBase) {
                    ActionBase actionItem = (ActionBase) object;

                    if (actionItem.hasItems()) {
                        if (actionItem.isFailed()) {
                            // A failed action whose item list is null is only logged, so the
                            // detail screen is never opened with nothing to show.
                            if (actionItem.getItems() == null) {
                                AppLogger.v(TAG, "The item list is null. name = " + actionItem.getLabel());

                                return;
                            }

                            openActionDetail(actionItem.getActionType());
                        } else {
                            // The adapter needs the holder of the tapped view, not just the
                            // position, to update that row in place.
                            RecyclerView.ViewHolder holder = itemList.getChildViewHolder(view);
                            actionAdapter.onItemClicked(actionItem, holder);
                        }
                    }
                }
            } else if (migrationStore.getState() == 4) {
                // In state 4 the same position lookup is used, but only app rows react.
                Object object = actionAdapter.getItem(position);

                if (object != null && object instanceof AppMigrationItem) {
                    AppLogger.i(TAG, "click fail app item");
                    openFailedDetails();
                }
            }
        }
    };

    /**
     * Registered with the service in onServiceConnected and unregistered in onDestroy. Each
     * callback maps a service event onto adapter refreshes, summary updates or a subclass hook.
     */
    private ShareEventListener shareListener = new ShareEventListener() {
        @Override
        public void onShareStart() {
            // Set before the hooks run, so a back press during or after onShareStarting already
            // sees the share as started.
            shareStarted = true;

            onShareStarting();

            updateActionBarState();
            refreshSummary();
            refreshTitle();

            startTipRotation();

            headerState.startProgress();

            // One message starts the self-repeating progress loop in ActivityHandler. Sending it
            // twice would run two interleaved loops.
            handler.obtainMessage(ActivityHandler.WHAT_UPDATE_PROGRESS).sendToTarget();

            AppLogger.i(TAG, "onShareStart");
        }

        @Override
        public void onShareStop() {
            // For stop reason 488, the adapter, action bar and summary refreshes are skipped and
            // only the onShareStopped hook runs. For every other reason, all of them run first.
            if (migrationStore.getStopReason() != 488) {
                actionAdapter.g();

                updateActionBarState();

                onShareStarting();

                refreshSummary();
            }

            onShareStopped();
        }

        @Override
        public void onShareFail() {
            onShareError();
        }

        @Override
        public void onActionInfoUpdate(int actionType, boolean updateTotal) {
            AppLogger.i(TAG, " onActionInfoUpdate actionType " + actionType + " updateTotal " + updateTotal);

            // Callers pass an action type, which is converted to an adapter position before
            // refreshing. updateTotal decides whether the summary text is rebuilt as well.
            int pos = actionAdapter.getPositionByType(actionType);
            actionAdapter.g(pos);

            if (updateTotal) {
                refreshSummary();
            }
        }

        @Override
        public void onActionStart(ActionBase actionItem) {
            // The current action is set before the row refresh so the row can be drawn as in
            // progress. onActionEnd does the reverse: it refreshes first, then clears the current
            // action.
            actionAdapter.setCurrentAction(actionItem);

            int pos = actionAdapter.indexOf(actionItem);

            actionAdapter.g(pos);
        }

        @Override
        public void onActionEnd(ActionBase actionItem) {
            int pos = actionAdapter.indexOf(actionItem);

            actionAdapter.g(pos);

            actionAdapter.setCurrentAction((ActionBase) null);
        }

        @Override
        public void onActionChanged(ActionBase actionItem) {
            // Uses positionOf, unlike the other callbacks, which use indexOf or getPositionByType.
            int position = actionAdapter.positionOf(actionItem);

            actionAdapter.g(position);
        }

        @Override
        public void onProgress(int progress) {
            onActionProgress(progress);
        }

        @Override
        public void onActionComplete(ActionBase actionItem) {
            // After the finished row is refreshed, the optional onActionDone hook lets subclasses
            // react.
            int pos = actionAdapter.indexOf(actionItem);

            actionAdapter.g(pos);

            onActionDone();
        }

        @Override
        public void onShareComplete(int resonStatus) {
            AppLogger.i(TAG, "onShareComplete resonStatus = " + resonStatus);

            // Stops the 200 ms progress loop and the tip rotation before the subclass handles the
            // outcome, so neither keeps updating views afterwards.
            handler.removeMessages(ActivityHandler.WHAT_UPDATE_PROGRESS);

            if (null != progressDisposable && !progressDisposable.isDisposed()) {
                progressDisposable.dispose();
            }

            onShareFinished(resonStatus);
        }

        @Override
        public void onActionBackUpReady(int actionType) {
            int position = actionAdapter.getPositionByType(actionType);

            // findChildViewAt returns null when the row is outside the visible range.
            View view = findChildViewAt(itemList, position);

            AppLogger.i(TAG, " onActionBackUpReady position = " + position + " childView " + view);

            // A visible row is refreshed. An off-screen row is refreshed only when its position is
            // above 0, so an off-screen row at position 0 (or a -1 lookup) gets no refresh.
            if (view != null) {
                actionAdapter.g(position);
            } else if (position > 0) {
                actionAdapter.g(position);
            }
        }

        @Override
        public void onErrorStatus(int resonStatus) {
            // Each error status is routed through the handler rather than shown directly: 1 and 2
            // share the socket error title, 3 uses the timeout title, and 4 uses the downgrade
            // title. Any other status is ignored.
            switch (resonStatus) {
                case 1:
                case 2:
                    handler.obtainMessage(ActivityHandler.WHAT_SHOW_SOCKET_ERROR_DIALOG).sendToTarget();

                    break;

                case 3:
                    handler.obtainMessage(ActivityHandler.WHAT_SHOW_5G_TIMEOUT_DIALOG).sendToTarget();

                    break;

                case 4:
                    // The handler shows the downgrade dialog only when arg2 is 1, so the 1 passed
                    // here is required.
                    handler.obtainMessage(ActivityHandler.WHAT_SHOW_DIALOG_FOR_DOWNGRADE_SENDER, 0, 1).sendToTarget();

                    break;

                default:
                    break;
            }
        }

        @Override
        public void onShareAbort() {
            onShareAborted();
        }
    };

    /**
     * Keeps only a weak reference to the activity, so queued messages do not hold a destroyed
     * screen in memory. Messages that arrive after the activity is collected are logged and
     * dropped.
     */
    private static class ActivityHandler extends Handler {
        private static final int WHAT_UPDATE_PROGRESS = 1;
        private static final int WHAT_SHOW_SOCKET_ERROR_DIALOG = 2;
        private static final int WHAT_SHOW_DIALOG_FOR_DOWNGRADE_SENDER = 3;
        private static final int WHAT_SHOW_5G_TIMEOUT_DIALOG = 4;

        private final WeakReference<ActionBaseActivity> activityRef;

        private ActivityHandler(ActionBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActionBaseActivity activity = activityRef.get();

            if (activity == null) {
                AppLogger.e(TAG, "ActionBaseActivity is null.");

                return;
            }

            AppLogger.i(TAG, "Handle message : " + msg.what);

            switch (msg.what) {
                // Refreshes the header and list, then re-posts itself. With a 200 ms delay this is
                // five ticks per second, until onShareComplete removes the message or onDestroy
                // clears the queue.
                case WHAT_UPDATE_PROGRESS:
                    activity.refreshProgressTick();

                    sendMessageDelayed(obtainMessage(WHAT_UPDATE_PROGRESS), 200L);

                    break;

                case WHAT_SHOW_SOCKET_ERROR_DIALOG:
                    activity.showSocketErrorDialog(R.string.action_base_socket_error_dialog_title);
                    break;

                case WHAT_SHOW_5G_TIMEOUT_DIALOG:
                    activity.showSocketErrorDialog(R.string.action_base_socket_5G_timeout_dialog_title);
                    break;

                case WHAT_SHOW_DIALOG_FOR_DOWNGRADE_SENDER:
                    // Messages built without arg2 == 1 fall through silently.
                    if (msg.arg2 == 1) {
                        activity.showSocketErrorDialog(R.string.action_base_socket_system_downgrade_sender);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Created at field initialisation, so it exists before onCreate and can be used by
     * restoreState.
     */
    private final ActivityHandler handler = new ActivityHandler(this);

    /**
     * Mirrors the always-on flag from the store into the menu icon and the window's
     * FLAG_KEEP_SCREEN_ON. screenMenuItem is null until onCreateOptionsMenu, so only the window
     * flag is applied before that.
     */
    private Observer screenObserver = new Observer() {
        @Override
        public void onChanged(Object object) {
            boolean isScreenAlwaysOn;
            isScreenAlwaysOn = (Boolean) object;
            AppLogger.i(TAG, " mScreenObserver " + isScreenAlwaysOn);
            if (isScreenAlwaysOn) {
                if (screenMenuItem != null) {
                    screenMenuItem.setIcon(R.drawable.screen_on);
                }
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                if (screenMenuItem != null) {
                    screenMenuItem.setIcon(R.drawable.screen_off);
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // Suppresses the toast for the first callback after creation. Every later change shows
            // one.
            if (!screenToastPending) {
                String tips = isScreenAlwaysOn ? getResources().getString(R.string.migration_screen_always_on_enabled) : getResources().getString(R.string.migration_screen_always_on_disabled);
                Toast toast = Toast.makeText(ActionBaseActivity.this, tips, Toast.LENGTH_SHORT);
                // The toast is shown, then cancelled after 800 ms by showToastFor.
                showToastFor(toast, 800);
            }
            screenToastPending = false;
        }
    };

    /**
     * Optional hooks with empty defaults; subclasses override only what they need.
     */
    protected void onShareAborted() {
    }

    /**
     * Called last in onServiceConnected, after the list is built, the store is reset and the
     * listener is registered.
     */
    protected abstract void onServiceBound();

    protected abstract void onShareStarting();

    protected abstract void onShareError();

    protected abstract void onShareStopped();

    protected abstract void onShareFinished(int resonStatus);

    /**
     * The returned string becomes the action bar title in onCreateOptionsMenu.
     */
    protected abstract String initLaunchIntent();

    /**
     * Called once per button in bindOperationViews, so five separate listeners are created. This
     * happens during initViews, before initState, so fields such as migrationStore are still null
     * at that time.
     */
    protected abstract View.OnClickListener createClickListener();

    protected abstract void refreshSummary();

    protected abstract void refreshTitle();

    /**
     * Called in initState, before the service connects, because the adapter built in
     * setupRecyclerView needs the presenter.
     */
    protected abstract ActionPresenter createPresenter();

    protected void onActionDone() {
    }

    protected void onActionProgress(int progress) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound first: initState registers screenObserver, which touches the window,
        // and checkScreenTips anchors its popup to tipsView.
        initViews();
        initState(savedInstanceState);
        checkScreenTips();
    }

    private void initViews() {
        AppLogger.i(TAG, " mEnterFromBootup " + enterFromBootup);
        setContentView(R.layout.migration_base);
        bindBaseViews();
        bindOperationViews();
        setupStatusBar();
    }

    /**
     * Every later step relies on these layout lookups, including bindOperationViews, which sets
     * listeners on navigationButton and retryButton.
     */
    private void bindBaseViews() {
        noneLayout = (RelativeLayout) findViewById(R.id.migration_base_none_layout);
        baseLayout = (RelativeLayout) findViewById(R.id.migration_base_layout);

        // The top-margin adjustment is applied only outside compatibility mode.
        if (!CtaUtils.isCompatMode()) {
            adjustViewTopMargin(baseLayout);
        }

        statusLayout = (RelativeLayout) findViewById(R.id.migration_base_status_layout);
        itemList = (MzRecyclerView) findViewById(R.id.migration_base_item_list);
        headerState = (StateView) findViewById(R.id.migration_base_header_state);

        tipText = (TextView) findViewById(R.id.transfer_tip_text);
        operationLayout = findViewById(R.id.action_base_operation_layout);
        nextButtonLayout = findViewById(R.id.setup_next_button_layout);
        navigationButton = (Button) findViewById(R.id.setup_navigation_button);
        retryButton = (Button) findViewById(R.id.retry_navigation_button);
    }

    /**
     * Binds the summary and done-animation views that showDoneAnimation uses.
     */
    public void setupStatusBar() {
        summaryLayout = (RelativeLayout) findViewById(R.id.migration_summery_layout);
        totalDataSummary = (TextView) findViewById(R.id.migration_total_data_summary);
        statusText = (TextView) findViewById(R.id.status_tv);
        doneAnimImage = (ImageView) findViewById(R.id.done_anim_image);
        tipsView = findViewById(R.id.tips_view);
    }


    private void checkScreenTips() {
        // consumeScreenTipsFlag runs before the role check, so the one-time flag is used up on
        // first launch even when the role is not 0 and no popup appears.
        if (consumeScreenTipsFlag() && shareRoleManager.getRole() == 0) {
            tipsPopup = new com.meizu.common.widget.b(this);
            String r = getResources().getString(R.string.migration_enable_screen_always_on);
            tipsPopup.a(r);
            tipsPopup.setOutsideTouchable(false);
            tipsPopup.a(5);
            tipsPopup.a(tipsView, getResources().getInteger(R.integer.migration_screen_tips_offx), getResources().getInteger(R.integer.migration_screen_tips_offy));
        }

        // On custom builds an extra dialog is shown on every creation, independent of the one-time
        // flag.
        if (CtaUtils.isCustBuild()) {
            showCustomTip();
        }
    }

    private void initState(Bundle savedInstanceState) {
        createdTime = System.currentTimeMillis();

        migrationStore = DataManager.getInstance(this);

        // Binding is asynchronous. The connection callback runs on the main thread after onCreate
        // returns, so the fields assigned below are ready by then.
        bindShareService();

        appContext = getApplicationContext();
        actionPresenter = createPresenter();
        shareSession = ShareSession.getInstance(this);
        shareRoleManager = MigrationPrefs.getInstance(this);
        shareServiceHelper = ShareServiceHelper.getInstance(this);

        animateActions = true;
        doneAnimPlayed = false;
        // Makes the first screenObserver callback silent.
        screenToastPending = true;

        // The saved openMode is applied first, but the intent value below overwrites it whenever
        // getIntent() is non-null, defaulting to 1.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        Intent intent = getIntent();

        if (intent != null) {
            openMode = intent.getIntExtra("key_openmode_activity", 1);
        }

        AppLogger.i(TAG, " intent mOpenActionMode " + openMode);
        migrationStore.observeScreenState(this, screenObserver);
        // Always-on is switched on at every creation, so the screen stays awake by default until
        // the user toggles it.
        migrationStore.setScreenAlwaysOn(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in restoreState.
        outState.putBoolean("mNeedAnimatActions", animateActions);
        outState.putInt("key_openmode_activity", openMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs before the service connects, so getState here still reflects the previous instance. If
     * a share was running (state 2), the share is marked started and the progress loop is
     * restarted, because the loop is not kept across recreation.
     */
    private void restoreState(Bundle savedInstanceState) {
        restoredState = true;

        if (migrationStore.getState() == 2) {
            shareStarted = true;
            handler.obtainMessage(ActivityHandler.WHAT_UPDATE_PROGRESS).sendToTarget();
        }

        animateActions = savedInstanceState.getBoolean("mNeedAnimatActions");

        if (savedInstanceState.containsKey("key_openmode_activity")) {
            openMode = savedInstanceState.getInt("key_openmode_activity");
            AppLogger.i(TAG, "restoreState mOpenActionMode " + openMode);
        }
    }

    protected void checkBatteryLevel() {
        // Registering a null receiver returns the sticky battery broadcast without subscribing. A
        // null result means no data, and no dialog is shown.
        Intent intent = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null == intent) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percentage: level 15 with scale 100 gives 15, and level 50 with scale 255 gives
        // 5000 / 255 = 19. Both are below 20, so both show the warning.
        int float_level = ((level * 100) / scale);
        if (float_level < 20) {
            flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon).setMessage(getString(R.string.migration_battery_low_dialog_msg)).setPositiveButton(R.string.migration_battery_low_dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cleared here so onDestroy does not dismiss an already closed dialog.
                    batteryDialog = null;
                }
            });
            batteryDialog = builder.create();
            batteryDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppLogger.v(TAG, "onConfigurationChanged: " + newConfig);
        super.onConfigurationChanged(newConfig);

        // The adapter exists only after the service connects, so a configuration change before
        // then skips the refresh.
        if (actionAdapter != null) {
            actionAdapter.g();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.i(TAG, "onDestroy ; mService = " + migrationService);

        // The listener is unregistered only if the service ever connected, but the connection
        // itself is always unbound.
        if (migrationService != null) {
            migrationService.unregisterListener(shareListener);
        }
        unbindService(serviceConnection);

        if (batteryDialog != null) {
            batteryDialog.dismiss();
            batteryDialog = null;
        }

        if (progressDisposable != null && !progressDisposable.isDisposed()) {
            progressDisposable.dispose();
        }

        // Resets the operation button's state before the activity goes away.
        operationButton.setState(0);
        // A null token removes every pending message and callback, including the self-repeating
        // progress update.
        handler.removeCallbacksAndMessages(null);

        // Only role 0 cancels the share notification on destroy.
        if (shareRoleManager.getRole() == 0) {
            ShareNotifier.cancelNotification(this);
        }

        migrationStore.removeScreenObserver(screenObserver);

        // Clears any keep-screen-on flag left by screenObserver or onCreateOptionsMenu.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // screenMenuItem is assigned here. Until then screenObserver and updateActionBarState
        // cannot touch the menu.
        getMenuInflater().inflate(R.menu.actionbar_icon, menu);
        screenMenuItem = menu.findItem(R.id.screen_button);

        if (migrationStore.isScreenAlwaysOn()) {
            screenMenuItem.setIcon(R.drawable.screen_on);
            // The accessibility description is set only when accessibility is on, and it is not
            // updated later by screenObserver.
            if (CtaUtils.isAccessibilityOn()) {
                screenMenuItem.setContentDescription(getResources().getString(R.string.migration_content_desc_screen_on));
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            screenMenuItem.setIcon(R.drawable.screen_off);
            if (CtaUtils.isAccessibilityOn()) {
                screenMenuItem.setContentDescription(getResources().getString(R.string.migration_content_desc_screen_off));
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // actionBar is first assigned here, so updateActionBarState returns early on any call made
        // before the menu is created.
        actionBar = T();

        String title = initLaunchIntent();

        actionBar.setTitle(title);
        actionBar.setBackgroundDrawable((Drawable) null);

        updateActionBarState();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.screen_button) {
            // Only the store and the service are told about the toggle. The icon and window flag
            // change through screenObserver, not here.
            boolean isScreenOn = !migrationStore.isScreenAlwaysOn();

            migrationStore.setScreenAlwaysOn(isScreenOn);

            if (migrationService != null) {
                migrationService.setScreenAlwaysOn(isScreenOn);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Update actionbar state
     */
    protected void updateActionBarState() {
        // Both actionBar and screenMenuItem come from onCreateOptionsMenu, so the role checks
        // below are safe only after that guard passes.
        if (actionBar == null) {
            return;
        }

        int state = migrationStore.getState();

        // After boot-up setup, states 2, 3 and 4 all hide the bar. Otherwise state 2 keeps the
        // bar, shows the screen button and enables Up, and only states 3 and 4 hide it. Hiding the
        // bar also dismisses the screen tips popup anchored near it.
        if (enterFromBootup) {
            AppLogger.i(TAG, " updateActionBarByStatus mEnterFromBootup " + enterFromBootup);

            if (state == 1) {
                // Role 1 hides the screen toggle while in state 1.
                if (shareRoleManager.getRole() == 1) {
                    screenMenuItem.setVisible(false);
                }

                actionBar.setDisplayHomeAsUpEnabled(true);
            } else if (state == 2 || state == 4 ||
                    state == 3) {
                actionBar.hide();

                if (tipsPopup != null) {
                    tipsPopup.dismiss();
                }
            }
        } else {
            if (state == 1) {
                if (shareRoleManager.getRole() == 1) {
                    screenMenuItem.setVisible(false);
                }

                actionBar.setDisplayHomeAsUpEnabled(true);
            } else if (state == 2) {
                screenMenuItem.setVisible(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else if (state == 4 || state == 3) {
                actionBar.hide();

                if (tipsPopup != null) {
                    tipsPopup.dismiss();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling by state: 1 asks to disconnect, 2 before the share starts cancels the
        // operation button, and 4 or 5 leave normally. Any other case sends the user to the home
        // screen and keeps the activity alive.
        int status = migrationStore.getState();

        if (status == 1) {
            if (shareRoleManager.getActivityMode() == 2) {
                // In activity mode 2, a back press within the first 15 s after creation only shows
                // a toast. After that, the disconnect dialog appears.
                if (isSessionExpired()) {
                    showStopShareDialog(1);
                } else {
                    showToast(R.string.action_base_cancel_connecting_tip);
                }
            } else {
                showStopShareDialog(1);
            }
        } else if (status == 2 && !shareStarted) {
            operationButton.cancel();
        } else if (status == 4
                || status == 5) {
            super.onBackPressed();
        } else {
            // Launching the home intent moves the app to the background instead of finishing, so a
            // running transfer keeps going.
            Intent intentHome = new Intent(Intent.ACTION_MAIN);
            intentHome.addCategory(Intent.CATEGORY_HOME);
            startActivity(intentHome);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        stoppedInBackground = false;

        // The adapter may not exist yet if the service has not connected. refreshSummary is still
        // called, so subclasses must cope with that.
        if (actionAdapter != null) {
            actionAdapter.g();
        }

        refreshSummary();
        updateActionBarState();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A stop without window focus is recorded as going to the background.
        if (!hasWindowFocus()) {
            stoppedInBackground = true;
        }
    }

    private void bindShareService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                AppLogger.i(TAG, "ServiceConnected");

                DataMigrationService.LocalBinder binder = (DataMigrationService.LocalBinder) service;
                // The cast works only because the service returns its LocalBinder, which requires
                // the bind to stay in this process.
                migrationService = binder.getService();

                // The service has bound now. Initialize the UI.
                setupRecyclerView();

                // The store is reset after the adapter is built, on every connection. restoreState
                // has already read the old state by this point.
                migrationStore.setTransferredSize(0L);
                migrationStore.resetState();

                // The listener is registered only after actionAdapter exists, because every
                // callback dereferences it.
                migrationService.registerListener(shareListener);

                refreshSummary();

                onServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                AppLogger.i(TAG, "onServiceDisconnected!");
            }
        };

        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(new Intent(this, DataMigrationService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(1);

        // Role 0 lists the actions chosen for openMode. Any other role lists the actions received
        // from the peer.
        int role = MigrationPrefs.getInstance(this).getRole();
        boolean isClientRole = (role == 0) ? true : false;

        AppLogger.i(TAG, " isClientRole " + isClientRole + " mOpenActionMode " + openMode);

        if (isClientRole) {
            actionAdapter = new ActionAdapter(this, openMode, migrationStore.getActions(openMode),
                    actionPresenter);
        } else {
            actionAdapter = new ActionAdapter(this, migrationStore.getReceivedActions(), actionPresenter);
        }


        // A recreated activity whose share was already running tells the new adapter so, since no
        // onShareStart will arrive for it again.
        if (restoredState && shareStarted) {
            actionAdapter.markShareStarted();
        }

        itemList.setAdapter(actionAdapter);
        itemList.setLayoutManager(layoutManager);
        itemList.setOnItemClickListener(itemClickListener);

        ((SimpleItemAnimator) itemList.getItemAnimator()).setSupportsChangeAnimations(false);

        // Runs after the adapter and layout manager are attached, so setItemChecked has rows to
        // apply to.
        updateItemProgress();
    }

    private void updateItemProgress() {
        // Walks every adapter position up to the count from the adapter, marking each ActionBase
        // row checked when it is selected. Rows of other types are left unchanged.
        int count = actionAdapter.a();

        for (int i = 0; i < count; i++) {
            Object object = actionAdapter.getItem(i);

            if (object != null && object instanceof ActionBase) {
                ActionBase Item = (ActionBase) object;

                itemList.setItemChecked(i, Item.isSelected());
            }
        }
    }

    private void openFailedDetails() {
        Intent intent = new Intent(this, AppFailedDetailsActivity.class);
        startActivity(intent);
    }

    private void openActionDetail(int actionType) {
        Intent intent = new Intent();
        // ActionDetailActivity receives the action type under "action_type".
        intent.putExtra("action_type", actionType);
        intent.setClass(this, ActionDetailActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.mz_edit_new_open_enter, R.anim.mz_edit_new_open_exit);
    }

    public void bindOperationViews() {
        // Must run after bindBaseViews, because navigationButton and retryButton are bound there.
        operationButton = (DotAnimButton) findViewById(R.id.action_base_operation);
        operationButton.setOnClickListener(createClickListener());
        doubleButtonLayout = (LinearLayout) findViewById(R.id.operation_double_button_layout);
        backMainButton = (Button) findViewById(R.id.migration_back_main);
        resumeButton = (Button) findViewById(R.id.migration_resume);
        backMainButton.setOnClickListener(createClickListener());
        resumeButton.setOnClickListener(createClickListener());
        navigationButton.setOnClickListener(createClickListener());
        retryButton.setOnClickListener(createClickListener());
    }

    /**
     * One progress tick: header percentage and tips first, then the adapter rows, when the adapter
     * exists.
     */
    private void refreshProgressTick() {
        updateProgress();

        if (actionAdapter != null) {
            actionAdapter.refreshProgress();
        }
    }

    protected void updateProgress() {
        long total = migrationStore.getTotalSize();
        long current = migrationStore.getTransferredSize();

        // Percentage of bytes sent. For example, 300 MB of a 1200 MB total gives 25.0. Values
        // above 100 are logged and clamped, so the header never shows more than 100.
        double process = SizeFormatter.percent(total, current, 100, 0);

        if (process > 100) {
            AppLogger.v(TAG, "process is " + process);

            process = 100.0;
        }

        headerState.setProcess(process);

        // Tips change every tenth tick. At 200 ms per tick, that is every 2 s.
        progressTick = progressTick + 1;

        if (progressTick >= 10) {
            headerState.setTips(migrationStore.getProgressTips());
            progressTick = 0;
        }
    }

    protected View findChildViewAt(MzRecyclerView parent, int position) {
        // Converts an adapter position to a child index, relative to the first visible position.
        // With rows 3 to 8 visible, position 5 maps to child 2, and position 9 returns null.
        final int startPos = parent.getFirstPosition();
        final int endPos = parent.getLastPosition();

        AppLogger.i(TAG, " startPos " + startPos + " endPos " + endPos);

        if (position < startPos || position > endPos) {
            return null;
        }

        return parent.getChildAt(position - startPos);
    }

    /**
     * type 1 is the disconnect flow: the service stops with code 485 and the app leaves the
     * screen. Any other type stops with 483 and leaves only in the boot-up receiver case. Both
     * flows share the negative button, which just closes the dialog.
     */
    protected void showStopShareDialog(final int type) {
        MigrationDialog dialog = new MigrationDialog(this);

        DialogInterface.OnClickListener alertCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                switch (button) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_POSITIVE:
                        if (type == 1) {
                            if (migrationService != null) {
                                migrationService.stopShare(485);
                            }

                            dialog.dismiss();

                            // After boot-up with role 1, the screen and the boot-up flow both
                            // finish. Otherwise the disconnect flow restarts the migration screen.
                            if (enterFromBootup && MigrationPrefs.getInstance(appContext).getRole()
                                    == 1) {
                                finish();
                                BootUpInstallActivity.finishBootUp();
                            } else {
                                startMigrationActivity();
                            }
                        } else {
                            if (migrationService != null) {
                                migrationService.stopShare(483);
                            }

                            dialog.dismiss();

                            if (enterFromBootup && MigrationPrefs.getInstance(appContext).getRole()
                                    == 1) {
                                finish();
                                BootUpInstallActivity.finishBootUp();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        dialog.a(DialogInterface.BUTTON_NEGATIVE, getString(R.string.action_base_stop_share_dialog_button_negative), alertCallback);

        if (type == 1) {
            dialog.setTitle(getString(R.string.action_base_disconnect_dialog_title));
            dialog.a(DialogInterface.BUTTON_POSITIVE, getString(R.string.action_base_stop_share_dialog_button_disconnect),
                    alertCallback);
        } else {
            int strRes;

            // The stop title depends on the role: role 0 gets the client wording, any other role
            // the server wording.
            if (shareRoleManager.getRole() == 0) {
                strRes = R.string.action_base_client_stop_share_dialog_title;
            } else {
                strRes = R.string.action_base_server_stop_share_dialog_title;
            }

            dialog.a(getString(strRes));
            dialog.a(DialogInterface.BUTTON_POSITIVE, getString(R.string.action_base_stop_share_dialog_button_positive),
                    alertCallback);
        }

        // The dialog is built even when finishing but never shown then, which avoids showing a
        // window for a dying activity.
        if (isFinishing()) {
            AppLogger.i(TAG, "The activity is finishing.");

            return;
        }

        dialog.show();
    }

    /**
     * Not cancelable, so the only way out is the confirm button. It closes the dialog, finishes,
     * and then stops the share with code 486.
     */
    private void showSocketErrorDialog(final int resId) {
        MigrationDialog dialog = new MigrationDialog(this);

        DialogInterface.OnClickListener alertCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    AppLogger.i(TAG, "Socket connect error, need finish.");

                    dialog.dismiss();

                    finish();

                    migrationService.stopShare(486);
                }
            }
        };

        dialog.a(DialogInterface.BUTTON_POSITIVE, getString(R.string.action_base_stop_share_dialog_button_confirm),
                alertCallback);

        dialog.setTitle(resId);
        dialog.setCancelable(false);

        if (isFinishing()) {
            AppLogger.i(TAG, "The activity is finishing when show error dialog..");

            return;
        }

        dialog.show();
    }

    protected void showToast(int resId) {
        Toast toast = Toast.makeText(this, getString(resId),
                Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Like the socket error dialog, but it does not call stopShare, because the stop came from the
     * remote side.
     */
    protected void showRemoteStopDialog(int resId) {
        MigrationDialog dialog = new MigrationDialog(this);

        DialogInterface.OnClickListener alertCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    AppLogger.i(TAG, "Remote stop the transfer, need finish.");

                    dialog.dismiss();

                    finish();
                }
            }
        };

        dialog.a(DialogInterface.BUTTON_POSITIVE, getString(R.string.action_base_stop_share_dialog_button_confirm),
                alertCallback);

        dialog.setTitle(resId);
        dialog.setCancelable(false);

        if (isFinishing()) {
            AppLogger.i(TAG, "The activity is finishing when show error dialog..");

            return;
        }

        dialog.show();
    }

    protected void checkCompatibility() {
        // In compatibility mode the tip is never shown. Otherwise it appears only when the current
        // connection reports device type 0.
        if (CtaUtils.isCompatMode()) {
            return;
        }

        ConnectionManager connectionManager = ConnectionManager.getInstance(getApplicationContext());
        int connectionType = connectionManager.getConnection().getDeviceType();

        if (connectionType == 0) {
            showCompatibilityTip();
        }
    }

    private void showCompatibilityTip() {
        MigrationDialog dialog = new MigrationDialog(this);

        DialogInterface.OnClickListener alertCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                }
            }
        };

        dialog.a(DialogInterface.BUTTON_POSITIVE, getString(R.string.migration_compatibility_ok), alertCallback);
        dialog.a(getString(R.string.migration_compatibility_tip));
        dialog.setCancelable(false);

        if (isFinishing()) {
            AppLogger.i(TAG, "The activity is finishing when show error dialog..");

            return;
        }

        dialog.show();
    }

    protected String getProgressText() {
        SizeFormatter.SizeText result = SizeFormatter.format(migrationStore.getTransferredSize());

        // Value and unit are joined with no separator.
        return result.value + result.unit;
    }

    protected void showDoneAnimation() {
        // The status area fades out over 90 ms only if it is visible, and is set to GONE when the
        // fade ends. The summary fades in over 128 ms with the same easing curve.
        if (statusLayout.getVisibility() == View.VISIBLE) {
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(90);
            animation.setRepeatCount(0);
            animation.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1));
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    statusLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            statusLayout.startAnimation(animation);
        }

        summaryLayout.setVisibility(View.VISIBLE);

        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(128);
        animation.setRepeatCount(0);
        animation.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1));
        summaryLayout.startAnimation(animation);

        // Later calls skip the frame sequence and show its last frame, so the final look matches a
        // completed animation.
        if (doneAnimPlayed) {
            doneAnimImage.setImageResource(R.drawable.dm_done_60);
        } else {
            doneAnimPlayed = true;
            playDoneAnimation();
        }
    }

    private void playDoneAnimation() {
        int[] frames = {R.drawable.dm_done_01, R.drawable.dm_done_02, R.drawable.dm_done_03,
                R.drawable.dm_done_04, R.drawable.dm_done_05, R.drawable.dm_done_06,
                R.drawable.dm_done_07, R.drawable.dm_done_08, R.drawable.dm_done_09,
                R.drawable.dm_done_10, R.drawable.dm_done_11, R.drawable.dm_done_12,
                R.drawable.dm_done_13, R.drawable.dm_done_14, R.drawable.dm_done_15,
                R.drawable.dm_done_16, R.drawable.dm_done_17, R.drawable.dm_done_18,
                R.drawable.dm_done_19, R.drawable.dm_done_20, R.drawable.dm_done_21,
                R.drawable.dm_done_22, R.drawable.dm_done_23, R.drawable.dm_done_24,
                R.drawable.dm_done_25, R.drawable.dm_done_26, R.drawable.dm_done_27,
                R.drawable.dm_done_28, R.drawable.dm_done_29, R.drawable.dm_done_30,
                R.drawable.dm_done_31, R.drawable.dm_done_32, R.drawable.dm_done_33,
                R.drawable.dm_done_34, R.drawable.dm_done_35, R.drawable.dm_done_36,
                R.drawable.dm_done_37, R.drawable.dm_done_38, R.drawable.dm_done_39,
                R.drawable.dm_done_40, R.drawable.dm_done_41, R.drawable.dm_done_42,
                R.drawable.dm_done_43, R.drawable.dm_done_44, R.drawable.dm_done_45,
                R.drawable.dm_done_46, R.drawable.dm_done_47, R.drawable.dm_done_48,
                R.drawable.dm_done_49, R.drawable.dm_done_50, R.drawable.dm_done_51,
                R.drawable.dm_done_52, R.drawable.dm_done_53, R.drawable.dm_done_54,
                R.drawable.dm_done_55, R.drawable.dm_done_56, R.drawable.dm_done_57,
                R.drawable.dm_done_58, R.drawable.dm_done_59, R.drawable.dm_done_60};

        // The frame duration comes from a resource. The whole sequence lasts 60 times that
        // interval.
        int interval = getResources().getInteger(R.integer.migration_summery_one_frame_duration);
        FrameAnimator animator = new FrameAnimator(doneAnimImage, frames, interval);
        animator.start();
    }

    public void confirmPassword() {
        Intent intent = new Intent("meizu.intent.action.CONFIRM_PASSWORD");
        // Only an activity from a system app is accepted for the confirm-password action. If none
        // is found, the request is logged and dropped.
        ComponentName confirmer = resolveSystemActivity(intent);
        if (confirmer == null) {
            AppLogger.e(TAG, "No system activity handles password confirmation.");
            return;
        }
        intent.setComponent(confirmer);
        final String keyPasswordType = SettingsKeys.passwordTypeKey();
        // The password type comes from Secure settings, with 0 when unset.
        int passwordType = Settings.Secure.getInt(getContentResolver(), keyPasswordType, 0);
        intent.putExtra("extra_key_password_type", passwordType);
        intent.putExtra("password_from", 1);
        intent.putExtra(":settings:show_fragment_title", "sample");
        // Request code 1 is the code onActivityResult checks.
        startActivityForResult(intent, 1);
    }

    private ComponentName resolveSystemActivity(Intent intent) {
        // Returns the first system-flagged match in query order. An empty or null result, or no
        // system match, yields null.
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
        if (infos == null) {
            return null;
        }
        for (ResolveInfo info : infos) {
            ApplicationInfo app = info.activityInfo.applicationInfo;
            if (app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppLogger.i(TAG, "requestCode " + requestCode + "resultCode " + resultCode + " intent " + intent);

        // For request 1, success means only that the result intent carries a "password" extra. A
        // cancel, a null intent or a missing extra all store false.
        if (requestCode == 1) {
            if (intent != null && intent.hasExtra("password")) {
                AppLogger.i(TAG, " safebox has password,sucess ");
                migrationStore.setPasswordVerified(true);
                actionAdapter.onPasswordVerified();
            } else {
                migrationStore.setPasswordVerified(false);
            }
        }
    }

    private void startTipRotation() {
        // The subscription is kept in progressDisposable so the rotation stops with the share.
        // Each emitted Long is used directly as an index into migration_transfer_tips, so every
        // emitted value must stay below that array's length.
        g.a(0L, 4L, 2L, 2L, TimeUnit.SECONDS)
                .d()
                .a(AndroidSchedulers.mainThread())
                .a(new io.reactivex.Observer() {

                    public void showTip(Long aLong) {
                        String[] tips = appContext.getResources()
                                .getStringArray(R.array.migration_transfer_tips);
                        int index = aLong.intValue();

                        AppLogger.i(TAG, " updateMigrationTipsIndefinite aLong " + index);

                        // tipText is looked up at bind time and may be absent from a layout, hence
                        // the guard.
                        if (tipText != null) {
                            tipText.setText(tips[index]);
                        }
                    }

                    @Override
                    public void onNext(Object object) {
                        showTip((Long) object);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        progressDisposable = d;
                    }
                });
    }

    /**
     * Opens the completion screen and finishes this one, so Back does not return here.
     */
    protected void goToComplete() {
        Intent intent = new Intent(this, CompleteRecommendActivity.class);
        startActivity(intent);
        finish();
    }

    protected void goToSenderOrReceiver() {
        int role = MigrationPrefs.getInstance(this).getRole();

        // Role 0 goes to the sender screen, and any other role to the receiver screen.
        Intent intent = (role == 0) ?
                new Intent(this, DataSenderActivity.class) :
                new Intent(this, DataReceiverActivity.class);

        startActivity(intent);
        finish();
    }

    private boolean consumeScreenTipsFlag() {
        SharedPreferences sharedPreferences = getSharedPreferences("data_migration_preferences", Context.MODE_PRIVATE);
        // The preference defaults to true, so the first call on a fresh install returns true and
        // stores false. Every later call returns false. commit writes synchronously, so the flag
        // is persisted before the popup shows.
        boolean needShow = sharedPreferences.getBoolean("screen_need_show_tips", true);

        if (needShow) {
            sharedPreferences.edit().putBoolean("screen_need_show_tips", false).commit();

            return true;
        }

        return false;
    }

    public void showToastFor(Toast toast, int duration) {
        // The toast is shown at once. The Consumer then receives the same toast after duration
        // milliseconds and cancels it, which shortens LENGTH_SHORT to, for example, 800 ms.
        toast.show();
        g.a(toast)
                .b((long) duration, TimeUnit.MILLISECONDS)
                .b(AndroidSchedulers.mainThread())
                .d(new Consumer() {
                    @Override
                    public void accept(Object object) throws Exception {
                        cancelToast((Toast) object);
                    }

                    public void cancelToast(Toast toast) throws Exception {
                        if (toast != null) {
                            toast.cancel();
                        }
                    }
                });
    }

    public void finishMigrationAll() {
        // Broadcasts the import-finish action, finishes this screen, then finishes and removes
        // every task this app owns, closing the whole app.
        Intent intent = new Intent("com.meizu.setup.IMPORT_FINISH");
        appContext.sendBroadcast(intent);
        finish();

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTasks = am.getAppTasks();

        for (ActivityManager.AppTask appTask : appTasks) {
            AppLogger.i(TAG, " appTask " + appTask.toString() + " taskInfo " + appTask.getTaskInfo().toString());
            appTask.finishAndRemoveTask();
        }
    }

    private boolean isSessionExpired() {
        long current = System.currentTimeMillis();
        // Uses the absolute difference, so a clock moved backwards also counts as elapsed time.
        // Created 10 s ago gives false, and 20 s ago gives true.
        long delta = current > createdTime ? current - createdTime : createdTime - current;
        delta = Math.max(0, delta);
        AppLogger.i(TAG, " isCreatedOutOfTime " + delta);

        return (delta > 15000L);
    }

    private void showCustomTip() {
        MigrationDialog dialog = new MigrationDialog(this);

        DialogInterface.OnClickListener alertCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                }
            }
        };

        dialog.a(DialogInterface.BUTTON_POSITIVE, getString(R.string.migration_compatibility_ok),
                alertCallback);
        dialog.a(getString(R.string.migration_run_on_cust_tip));
        // Unlike the compatibility tip, this dialog can be dismissed with Back or by tapping
        // outside.
        dialog.setCancelable(true);

        if (isFinishing()) {
            AppLogger.i(TAG, "The activity is finishing when show cust tip dialog..");

            return;
        }

        dialog.show();
    }
}
