/*
 * A settings preference that starts a manual update check on click and shows the update pipeline's
 * state as its summary text. bindActivity installs the click handler and registers the preference
 * as a StateListener with UpdateChecker. State and progress callbacks store the state and post
 * summary refreshes through the shared handler. A click either starts a check whose result goes to
 * UpdateCheckCallback, sends the service's download intent while in state 4, or does nothing.
 * unbindActivity unregisters the listener and must only be called after bindActivity, since it
 * dereferences activityRef.
 */
package com.meizu.update.component.preference;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.preference.Preference;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.R;
import com.meizu.update.service.MzUpdateComponentService;

import id.PreferenceUtils;
import id.UpdateManager2;

import java.lang.ref.WeakReference;

import store.UpdateInfoProvider;
import store.UpdateStore;

import updater.UpdateCallback;
import updater.UpdateChecker;
import updater.StateListener;

public class ManualUpdatePreference extends Preference implements StateListener {

    /**
     * Rebuilds the "downloading" summary with the new version name. It loads updateInfo from
     * UpdateInfoProvider only while the cache is null, and falls back to an empty name if the
     * provider also returns null. onDownloadProgress posts it on every progress tick while the
     * state is 4.
     */
    public Runnable downloadSummaryUpdater = new Runnable() {

        @Override
        public void run() {
            if (getContext() == null) return;
            if (updateInfo == null) {
                updateInfo = UpdateInfoProvider.getUpdateInfo(getContext());
            }
            setSummary(String.format(
                    getContext().getString(R.string.mzuc_manual_downloading_new_version),
                    updateInfo == null ? "" : updateInfo.mVersionName));
        }
    };

    public WeakReference<Activity> activityRef = null;
    /**
     * Created with no Looper argument, so it runs posted work on the thread that constructed the
     * preference; callbacks arriving on other threads reach the views only through it.
     */
    public Handler handler = new Handler();

    // Last state reported through onUpdateStateChanged
    public int state = 0;
    /**
     * Lazily filled from UpdateInfoProvider by the state-4 paths and never reset to null here, so
     * later reads reuse the first value loaded.
     */
    public UpdateInfo updateInfo;

    /**
     * Set by state 11 (paused download) and cleared by states 2, 5, 6 and 7. While true, states 1
     * and 3 keep the current summary, and a check result with the same URL resumes the download
     * instead of showing update info.
     */
    public boolean downloading = false;

    /**
     * Holds the preference through a WeakReference, so a pending check does not keep it reachable;
     * every step re-reads the reference and stops once it is cleared.
     */
    public static class UpdateCheckCallback implements UpdateCallback {

        public WeakReference<ManualUpdatePreference> activityRef = null;

        public UpdateCheckCallback(ManualUpdatePreference preference) {
            this.activityRef = new WeakReference<ManualUpdatePreference>(preference);
        }

        @Override
        public void onCheckResult(final int retCode, final UpdateInfo info) {
            // Any nonzero retCode ends handling silently, as does a preference that has already
            // been collected.
            if (activityRef == null || activityRef.get() == null
                    || retCode != 0) {
                return;
            }
            if (info.mExistsUpdate) {
                if (activityRef.get() == null || activityRef.get().handler == null) {
                    return;
                }
                String lastDownloadUrl = UpdateStore.getLastDownloadUrl(activityRef.get().getContext());
                // The paused download is resumed only when the new result points at the same URL
                // as the last download. On Wi-Fi, or when the stored file is already complete, it
                // restarts at once; otherwise the user is asked first through a dialog posted to
                // the handler.
                if (lastDownloadUrl.equals(info.mUpdateUrl) && activityRef.get().downloading) {
                    boolean complete = UpdateStore.isDownloadComplete(activityRef.get().getContext(),
                            info.mUpdateUrl);
                    if (PreferenceUtils.isWifiConnected(activityRef.get().getContext()) || complete) {
                        MzUpdateComponentService.startDownload(activityRef.get().getContext(), info, null);
                    } else {
                        activityRef.get().handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activityRef != null && activityRef.get() != null) {
                                    showUpdateDialog(info);
                                }
                            }
                        });
                    }
                } else {
                    // A different URL, or no paused download, shows the update info instead. The
                    // URLs are logged only when a paused download is being replaced.
                    if (activityRef.get().downloading) {
                        UpdateManager2.log("last download url : " + lastDownloadUrl);
                        UpdateManager2.log("new url :" + info.mUpdateUrl);
                    }
                    activityRef.get().handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // UpdateChecker.showUpdateInfo needs an Activity, so nothing is shown
                            // when the preference's context is not one.
                            if (activityRef != null && activityRef.get() != null
                                    && activityRef.get().getContext() instanceof Activity) {
                                Activity activity = (Activity)activityRef.get().getContext();
                                UpdateChecker.showUpdateInfo(activity, info);
                            }
                        }
                    });
                }
            } else if (activityRef != null && activityRef.get() != null) {
                // No update exists, so the stored download record is cleared.
                UpdateStore.clear(activityRef.get().getContext());
            }
        }

        /**
         * Dialog confirming a download over a non-Wi-Fi connection. The theme depends on
         * PreferenceUtils.useAlertDialogTheme. The positive button reads activityRef again at
         * click time, and "later" simply dismisses the dialog.
         */
        public final void showUpdateDialog(final UpdateInfo info) {
            flyme.support.v7.app.AlertDialog.Builder builder = null;
            if (!PreferenceUtils.useAlertDialogTheme()) {
                builder = new flyme.support.v7.app.AlertDialog.Builder(activityRef.get().getContext(),
                        R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
            } else {
                builder = new flyme.support.v7.app.AlertDialog.Builder(activityRef.get().getContext(),
                        R.style.AlertDialogTheme);
                builder.setButtonStyle(-1, 3);
            }
            builder.setTitle(R.string.mzuc_notification_before_upgrade)
                .setNegativeButton(R.string.mzuc_download_later, null)
                .setPositiveButton(R.string.mzuc_download_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MzUpdateComponentService.startDownload(activityRef.get().getContext(), info, null);
                    }
                });
            builder.create().show();
        }
    }

    public ManualUpdatePreference(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here. Both constructors set the same widget layout,
     * which holds the indicator image used by onBindView, and the same title.
     */
    public ManualUpdatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.manual_update_preference_widget_layout);
        setTitle(R.string.mzuc_manual_update_title);
    }

    public ManualUpdatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.manual_update_preference_widget_layout);
        setTitle(R.string.mzuc_manual_update_title);
    }

    /**
     * Wires the click behaviour and starts listening for state changes. Calling it again replaces
     * the reference and registers again.
     */
    public void bindActivity(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("Activity can't be null!!!");
        }
        activityRef = new WeakReference<Activity>(activity);
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Offline: the click is consumed and shows a dialog whose positive button
                    // opens the system Settings screen; no check is started.
                    if (!PreferenceUtils.isNetworkConnected(getContext())) {
                        flyme.support.v7.app.AlertDialog.Builder builder = null;
                        if (!PreferenceUtils.useAlertDialogTheme()) {
                            builder = new flyme.support.v7.app.AlertDialog.Builder(getContext());
                        } else {
                            builder = new flyme.support.v7.app.AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                            builder.setButtonStyle(-1, 3);
                        }
                        builder.setTitle(R.string.mz_wif_setting_dialog_message)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(R.string.setup_network, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startSettings(getContext());
                                }
                            });
                        builder.create().show();
                        return true;
                    }
                    if (activityRef != null && activityRef.get() != null) {
                        // States 1, 4 and 8 start no new check; state 4 sends the service's intent
                        if (state != 1
                                && state != 4
                                && state != 8) {
                            // Passes the application context rather than the Activity, so the
                            // check does not depend on the Activity staying alive.
                            UpdateChecker.checkUpdate(activityRef.get().getApplicationContext(),
                                    new UpdateCheckCallback(ManualUpdatePreference.this));
                        }else if (state == 4) {
                            if (updateInfo == null) {
                                updateInfo = UpdateInfoProvider.getUpdateInfo(getContext());
                            }
                            if (updateInfo != null) {
                                try {
                                    // If the PendingIntent was cancelled, only the stack trace is
                                    // printed, and the click is still reported as handled.
                                    MzUpdateComponentService
                                            .getDownloadIntent(getContext(), updateInfo)
                                            .send();
                                } catch (PendingIntent.CanceledException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    return true;
                }
            });
        // Pairs with unregisterListener in unbindActivity.
        UpdateChecker.registerListener(getContext(), this);
    }

    public static void startSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // Needed because the context given here may not be an Activity, and starting an activity
        // from a non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void unbindActivity() {
        UpdateChecker.unregisterListener(getContext(), this);
        if (activityRef.get() != null) {
            activityRef.clear();
        }
    }

    @Override
    public void onUpdateStateChanged(int state, final boolean downloading) {
        // The field is written at once, but the posted runnable reads this.state when it runs. If
        // two changes arrive before the handler runs, both runnables render the newer state, each
        // with its own flag. The listener's second argument reaches setSummaryForState as
        // existNeedUpdate; it is not the downloading field.
        this.state = state;
        postToHandler(new Runnable() {

            @Override
            public void run() {
                setSummaryForState(ManualUpdatePreference.this.state, downloading);
            }
        });
    }

    @Override
    public void onDownloadProgress(int progress) {
        // Progress only matters while downloading (state 4); in every other state it is ignored.
        if (state == 4) {
            postToHandler(downloadSummaryUpdater);
        }
    }

    public final void postToHandler(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Maps a state code to summary text; unlisted codes leave the summary unchanged.
     * existNeedUpdate chooses between two texts in states 2, 6 and 9. For example, state 6 with
     * existNeedUpdate false shows the download-failed text and clears downloading, while true
     * shows the found-new-version text.
     */
    public final void setSummaryForState(int state, boolean existNeedUpdate) {
        if (getContext() == null) return;
        switch (state) {
        case 0:
            setSummary(String.format(
                    getContext().getString(R.string.mzuc_manual_current_version),
                    PreferenceUtils.getVersionName(getContext(), getContext().getPackageName())));
            break;
        case 1:
            // While a paused download exists, "checking" would overwrite the pause text, so it is
            // skipped.
            if (!downloading) {
                setSummary(getContext().getString(R.string.mzuc_manual_checking_update));
            }
            break;
        case 2:
            if (existNeedUpdate) {
                setSummary(String.format(
                        getContext().getString(R.string.mzuc_manual_current_version),
                        PreferenceUtils.getVersionName(getContext(), getContext().getPackageName())));
            } else {
                setSummary(getContext().getString(R.string.mzuc_manual_latest_version));
            }
            // A finished check, with or without an update, ends any remembered paused download.
            downloading = false;
            break;
        case 3:
            if (!downloading) {
                setSummary(getContext().getString(R.string.mzuc_manual_found_new_version));
            }
            break;
        case 4:
            if (updateInfo == null) {
                updateInfo = UpdateInfoProvider.getUpdateInfo(getContext());
            }
            setSummary(String.format(
                    getContext().getString(R.string.mzuc_manual_downloading_new_version),
                    updateInfo == null ? "" : updateInfo.mVersionName));
            break;
        case 5:
            downloading = false;
            setSummary(getContext().getResources().getString(
                    R.string.mzuc_manual_install_new_version));
            break;
        case 11:
            downloading = true;
            // Reads from the provider directly and ignores the cached updateInfo, so the pause
            // text always uses the provider's current value.
            UpdateInfo pausedInfo = UpdateInfoProvider.getUpdateInfo(getContext());
            setSummary(String.format(
                    getContext().getResources().getString(R.string.mzuc_manual_download_pause),
                    pausedInfo == null ? "" : pausedInfo.mVersionName));
            break;
        case 6:
            downloading = false;
            if (!existNeedUpdate) {
                setSummary(getContext().getResources().getString(
                        R.string.mzuc_manual_download_fail));
            } else {
                setSummary(getContext().getString(R.string.mzuc_manual_found_new_version));
            }
            break;
        case 7:
            downloading = false;
            setSummary(getContext().getString(R.string.mzuc_manual_found_new_version));
            break;
        case 8:
            setSummary(getContext().getResources().getString(R.string.mzuc_manual_installing));
            break;
        case 10:
            setSummary(getContext().getString(
                    R.string.mzuc_manual_install_new_version));
            break;
        case 9:
            if (!existNeedUpdate) {
                setSummary(getContext().getResources().getString(
                        R.string.mzuc_manual_install_fail));
            } else {
                setSummary(getContext().getString(
                        R.string.mzuc_manual_install_new_version));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Shows the indicator only for the states in which the user has something to act on: 3, 5, 6,
     * 7 and 10. Every other state hides it, and a layout without the view is ignored.
     */
    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        ImageView imageView = (ImageView) view.findViewById(R.id.indicator);

        if (imageView != null) {
            if (state == 3
                    || state == 5
                    || state == 10
                    || state == 6
                    || state == 7) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }
}
