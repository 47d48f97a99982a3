/*
 * Runs the iCloud import screen in two phases around one button: first loading item information,
 * then downloading it. The view model feeds it two LiveData streams. The action list goes through
 * onItemsLoaded, which folds item states into allLoadingState and allDownloadState. Progress pairs
 * go through updateProgress to the header StateView. updateButtonState and onClick both read those
 * two fields, so the button text and its meaning (retry loading, start, stop, retry import) follow
 * the last list update. Once the download state reaches success, cached iCloud data is cleared and
 * CompleteRecommendActivity replaces this screen.
 */
package com.meizu.datamigration.capture;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.ui.CompleteRecommendActivity;
import com.meizu.datamigration.ui.StateView;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.NetworkUtils;

import flyme.support.v7.app.ShowAtBottomAlertDialog;
import flyme.support.v7.widget.MzRecyclerView;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import model.ActionItem;
import app.action.ActionItemAdapter;
import app.migration.DbDataSource;
import app.action.ui.MigrationBaseActivity;
import app.action.ui.UiUtils;
import app.icloud.viewmodel.ICloudViewModel;

public class ICloudLoadDataActivity extends MigrationBaseActivity implements View.OnClickListener {
	
	private static final String TAG = "ICloudLoadDataActivity";
	
	/**
	 * Has the same value as ACTION_STATE_SUCCESS; only allLoadingState is set to it.
	 */
	private static final int ALL_ACTION_STATE_SUCCESS_BIT = 2;
	
	private static final int ACTION_STATE_UNKOWN = 0;
	
	private static final int ACTION_STATE_FAILED = -1;
	
	private static final int ACTION_STATE_EXECUTING = 1;
	
	private static final int ACTION_STATE_SUCCESS = 2;
	
	/**
	 * Static, so it outlives this instance; it is set when an import starts or is retried, and
	 * updateProgress measures elapsed seconds from it.
	 */
	public static long loadStartTime;
	
	public Button loadButton;
	
	public MzRecyclerView recyclerView;
	
	public ICloudViewModel viewModel;
	
	public StateView stateView;
	
	public ActionItemAdapter adapter;
	
	/**
	 * Loading phase: UNKOWN while any item is pending, then FAILED or
	 * ALL_ACTION_STATE_SUCCESS_BIT; after success onItemsLoaded stops recomputing it.
	 */
	public int allLoadingState = ACTION_STATE_UNKOWN;
	
	/**
	 * Stays UNKOWN until loading succeeds, then follows the view model: EXECUTING, FAILED or
	 * SUCCESS.
	 */
	public int allDownloadState = ACTION_STATE_UNKOWN;
	
	/**
	 * Last pair seen before bytes began arriving; its second value is where the next header
	 * animation starts.
	 */
	public Pair<Long, Long> lastProgress = null;
	
	public CharSequence[] dialogItems = null;
	
	public ColorStateList[] buttonTextColors;
	
	/**
	 * Null items are ignored; an item with status 0 hands its type to the view model, and the
	 * button is disabled while the view model reports a pending action.
	 */
	public MzRecyclerView.OnItemClickListener itemClickListener = new MzRecyclerView.OnItemClickListener() {
		
		@Override
		public void onItemClick(RecyclerView parent, View view, int position, long id) {
			MigrationLog.logDebugTagged(TAG, " view " + view + " i " + position + " l " + id);
			final Object item = adapter.getItem(position);
			if (item != null) {
				final ActionItem actionItem = (ActionItem)item;
				if (actionItem.getStatus() == 0) {
					viewModel.onClickAction(actionItem.getType());
				}
				if (viewModel.hasPendingAction()) {
					loadButton.setEnabled(false);
				}
			}
		}
	};
	
	/**
	 * Runs on an io thread from clearIcloudData, so the blocking commit stays off the main thread.
	 */
	private void clearCachedContacts(Integer integer) throws Exception {
		DbDataSource.getInstance(this).deleteAllIcloudPhotos();
		SharedPreferences preferences = getSharedPreferences("icloud_contact_file", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
	
	private void updateProgress(Pair<Long, Long> progress) {
		MigrationLog.logDebugTagged(TAG, "subcribeLenProgress " + "first " + progress.first + " second " + progress.second);
		final long first = progress.first;
		// Before anything arrives, second is animated from the previous value, and the remaining
		// time is second integer-divided by 307200 before widening, e.g. 3,072,000 gives 10.
		if (first <= 0) {
			long old = lastProgress != null ? lastProgress.second : 0;
			stateView.animateValue(progress.second, old);
			lastProgress = progress;
			final long remainTime = Double.valueOf(progress.second / (150 * 1024 * 2)).longValue();
			MigrationLog.logDebugTagged(TAG, " remainTime " + remainTime);
			stateView.setTips(DeviceUtil.formatRemainTime(this, remainTime));
			return;
		}
		// Here first is the amount arrived and second the total, e.g. 250 of 1000 gives 25.0
		// percent.
		final double arrived = Long.valueOf(progress.first).doubleValue();
		final double total = Long.valueOf(progress.second).doubleValue();
		final double percentage = (arrived / total) * 100.00;
		stateView.setProcess(percentage);
		final double remainBytes = Math.max(total - arrived, 0);
		MigrationLog.logDebugTagged(TAG, "percentage=" + percentage + " aTotal=" + total + " aProcess=" + arrived + " remainBytes=" + remainBytes);
		final long endTime = System.currentTimeMillis();
		final long interval = (endTime - loadStartTime)/1000;
		// Elapsed time is whole seconds, so the tip is not updated during the first second or once
		// nothing remains. Speed is integer-divided: 600000 after 3 seconds gives 200000, and
		// 400000 remaining gives 2.
		if(remainBytes > 0 && interval > 0) {
			final double speed = progress.first/interval;
			final long remainTime = Double.valueOf(remainBytes / speed).longValue();
			MigrationLog.logDebugTagged(TAG, " speed " + speed + " remainTime " + remainTime);
			stateView.setTips(DeviceUtil.formatRemainTime(this, remainTime));
		}
	}
	
	private void onItemsLoaded(List<ActionItem> items) {
		// A null list is ignored; an empty list reaches the adapter but changes no state.
		if (items != null) {
			adapter.updateActions(items);
			if (items.size() > 0) {
				// Skipped once loading has succeeded, so later updates only move the import state.
				// Example: states 2, 2, -1 give FAILED; 2 and 0 give UNKOWN.
				if (allLoadingState != ALL_ACTION_STATE_SUCCESS_BIT) {
					int successCount = 0;
					boolean hasPendingAction = false;
					boolean hasFailedAction = false;
					for (ActionItem item : items) {
						final int loadState = item.getLoadState();
						// successCount goes 1, 2, 4, ... for 1, 2, 3 successful items. Loading
						// succeeds when at least one item succeeded and none failed.
						if (loadState == ACTION_STATE_SUCCESS) {
							if (successCount == 0) {
								successCount = 1;
							} else {
								successCount = successCount << 1;
							}
						}
						if (loadState == ACTION_STATE_FAILED) {
							hasFailedAction = true;
						}
						if (loadState == 0) {
							MigrationLog.logDebugTagged(TAG, " aICloudActionBase " + item.getType() + " = " + "pending ");
							hasPendingAction = true;
						} 
					}
					MigrationLog.logDebugTagged(TAG, " loadStateBit " + successCount + " hasPendingAction " + hasPendingAction);
					// Pending outranks failure; a load state outside 0, 2 and -1 counts neither
					// way, so a list with no success ends as FAILED.
					if (hasPendingAction) {
						allLoadingState = ACTION_STATE_UNKOWN;
					} else if(successCount > 0 && !hasFailedAction) {
						allLoadingState = ALL_ACTION_STATE_SUCCESS_BIT;
					} else {
						allLoadingState = ACTION_STATE_FAILED;
					}
				}
				if (allLoadingState == ALL_ACTION_STATE_SUCCESS_BIT) {
					// Read from the view model, not the items; executing is checked before failed,
					// and if nothing matches the old value is kept.
					if (viewModel.hasActionInStatus(ACTION_STATE_EXECUTING)) { 
						allDownloadState = ACTION_STATE_EXECUTING;
					} else if (viewModel.hasActionInStatus(ACTION_STATE_FAILED)) { 
						allDownloadState = ACTION_STATE_FAILED;
					} else if (viewModel.isLoadSuccess()) {
						allDownloadState = ACTION_STATE_SUCCESS;
					}
				}
				MigrationLog.logDebugTagged(TAG, " mAllLoadingState = " + allLoadingState + " mAllDownloadState = " + allDownloadState);
				updateButtonState();
				// Success is terminal: work is cancelled, caches are cleared in the background,
				// and this screen is replaced.
				if (allDownloadState == ACTION_STATE_SUCCESS) {
					clearIcloudData();
					openCompleteRecommend();
				}
			}
		}
	}
	
	public void openCompleteRecommend() {
		Intent intent = new Intent(this, CompleteRecommendActivity.class);
		intent.putExtra("KEY_FROM_ICLOUD", true);
		intent.putExtra("key_download_len", viewModel.getDownloadLen());
		startActivity(intent);
		finish();
	}
	
	/**
	 * Cancels view model work, then clears caches on Schedulers.io() without waiting; callers
	 * continue at once.
	 */
	public final void clearIcloudData() {
		viewModel.cancelAllWork();
		Observable.just(1).subscribeOn(Schedulers.io()).subscribe(integer -> {
			clearCachedContacts(integer);
		});
	}
	
	public final void observeProgress(LiveData<Pair<Long, Long>> observable) {
		// Bound to this activity's lifecycle, so updates arrive on the main thread only while it
		// is started.
		observable.observe(ICloudLoadDataActivity.this, new Observer<Pair<Long, Long>>() {
			
			@Override
			public void onChanged(Pair<Long, Long> progress) {
				updateProgress(progress);
			}
		});
	}
	
	public final void observeItems(LiveData<List<ActionItem>> observable) {
		observable.observe(ICloudLoadDataActivity.this, new Observer<List<ActionItem>>() {
			
			@Override
			public void onChanged(List<ActionItem> items) {
				onItemsLoaded(items);
			}
		});
	}

	public final void updateButtonState() {
		// Enables the button once loading has ended and the import has not begun. It shows start
		// after a successful load, or retry with a failure tip after a failed one.
		if ((allLoadingState == ALL_ACTION_STATE_SUCCESS_BIT || allLoadingState == ACTION_STATE_FAILED) 
				&& allDownloadState == ACTION_STATE_UNKOWN) {
			loadButton.setEnabled(true);
			loadButton.setText(allLoadingState == ALL_ACTION_STATE_SUCCESS_BIT ? 
					R.string.migration_icloud_load_data_start : R.string.migration_icloud_load_data_retry);
			if (allLoadingState == ACTION_STATE_FAILED) {
				stateView.setStatus(3);
				stateView.setTips(getString(R.string.migration_icloud_loading_failed));
			}
		} 
		// Only adjusts an already enabled button after a failed import, switching it to retry with
		// the import failure tip.
		if (loadButton.isEnabled() && allDownloadState == ACTION_STATE_FAILED) {
			loadButton.setText(R.string.migration_icloud_load_data_retry);
			stateView.setStatus(3);
			stateView.setTips(getString(R.string.migration_icloud_import_failed));
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.icloud_load_btn) {
			// Until loading succeeds, a click restarts loading. It needs network, keeps the button
			// disabled until the next list update, and resets allLoadingState so onItemsLoaded
			// recomputes it.
			if (allLoadingState != ALL_ACTION_STATE_SUCCESS_BIT) {
				if (!NetworkUtils.hasInternetCapability(this)) {
					UiUtils.showNetworkErrorDialog(this);
					return;
				}
				loadButton.setEnabled(false);
				loadButton.setText(R.string.migration_icloud_load_data_start);
				allLoadingState = ACTION_STATE_UNKOWN;
				viewModel.retryLoadingInfo();
				stateView.setStatus(2);
				return;
			}
			// import data
			if (allDownloadState == ACTION_STATE_UNKOWN) {
				loadButton.setText(R.string.migration_icloud_load_data_stop);
				// The start time feeds the speed estimate; allDownloadState stays UNKOWN until a
				// list update reports EXECUTING.
				loadStartTime = System.currentTimeMillis();
				stateView.setStatus(2);
				viewModel.startDownload(this);
			} else if (allDownloadState == ACTION_STATE_EXECUTING) {
				final String buttonText = loadButton.getText().toString();
				// Confirmation is offered only while the button shows the stop text. Choosing the
				// single red item cancels work, clears caches, calls onPreLoad and closes the
				// screen.
				if (getResources().getString(R.string.migration_icloud_load_data_stop).equals(buttonText)) {
					final ShowAtBottomAlertDialog.Builder builder = new ShowAtBottomAlertDialog.Builder(this);
					builder.setItems(dialogItems, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							clearIcloudData();
							onPreLoad();
							finish();
						}
					}, true, buttonTextColors).show();
				}
			} else if (allDownloadState == ACTION_STATE_FAILED) {
				if (!NetworkUtils.hasInternetCapability(this)) {
					UiUtils.showNetworkErrorDialog(this);
					return;
				}
				loadButton.setText(R.string.migration_icloud_load_data_stop);
				// Restarting the timer makes the speed estimate cover only this retry.
				loadStartTime = System.currentTimeMillis();
				stateView.setStatus(2);
				viewModel.retryDownload(this);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icloud_layout_data);
		initActionBar();
		// dialogItems and buttonTextColors are index-matched: one stop entry and one red color.
		buttonTextColors = new ColorStateList[] { getResources().getColorStateList(R.color.mz_alert_showat_bottom_red)};
		dialogItems = new CharSequence[] { getResources().getString(R.string.migration_icloud_load_data_stop) };
		loadButton = findViewById(R.id.icloud_load_btn);
		loadButton.setOnClickListener(this);
		stateView = findViewById(R.id.icloud_header_state_view);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		recyclerView = findViewById(R.id.icloud_load_item_list);
        recyclerView.setLayoutManager(layoutManager);
        viewModel = new ViewModelProvider(this).get(ICloudViewModel.class);
        adapter = new ActionItemAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(itemClickListener);
        // Observers are attached after loadButton, stateView and adapter are bound, because both
        // callbacks use them.
        observeItems(viewModel.getActions());
        observeProgress(viewModel.getDownloadLengthLive());
	}
	
}
