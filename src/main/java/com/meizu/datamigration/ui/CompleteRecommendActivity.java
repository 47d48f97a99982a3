/*
 * Final screen after a migration: it shows a summary of what was sent or received and, when
 * recommendations are enabled, a grid of recommended apps the user can tick and install in one
 * batch. onCreate runs initViews and then initData, which starts CompleteRecommendService with a
 * Messenger around ResultHandler and schedules a job. A what=2 message shows the loading state and
 * runs the recommendation fetch and the moved-app report on an io thread, and the fetch posts a
 * what=1 message carrying the resulting ViewState. allApps holds every fetched app, shownApps
 * holds the page of up to eight that the grid adapter reads, and the static gridChangeCount counts
 * how many apps have been paged through.
 */
package com.meizu.datamigration.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.common.widget.PressAnimLayout;
import com.meizu.datamigration.data.app.ReportAppAction;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.CompleteRecommendService;
import com.meizu.datamigration.util.AppUtils;
import com.meizu.datamigration.util.ChannelUtils;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.ImageLoader;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.NetworkUtils;
import com.meizu.flyme.appcenter.appcentersdk.AppCenterSdk;
import com.meizu.flyme.appcenter.appcentersdk.data.SdkAppItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import action.ActionBase;
import action.ActionManager;
import action.AppItem;

import app.action.ui.AppListAdapter;
import app.action.ui.MigrationBaseActivity;

import app.migration.session.MigrationSession;

import app.wlan.WlanProtocol;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.schedulers.Schedulers;

public class CompleteRecommendActivity extends MigrationBaseActivity {

  /**
   * These states are posted through ResultHandler's what=1 message. showViewState has no case for
   * NONE, so NONE leaves the views as they are.
   */
  public enum ViewState {
    NONE, LOADING, SHOW, ERROR;

    /**
     * Builds a fresh array on each call, so a caller can change it without affecting other
     * callers.
     */
    public static ViewState[] allStates(){
      return new ViewState[] {NONE, LOADING, SHOW, ERROR };
    }
  }
  /**
   * Index of the next unseen entry in allApps. Because it is static, every instance shares it.
   * initData and the SHOW state reset it before paging starts.
   */
  public static int gridChangeCount = 0;

  public GridView appGrid;
  public TextView refreshButton;
  public Button quitButton;
  public Button doubleQuitButton;
  public Button doubleInstallButton;
  public View loadingLayout;
  public View recommendTitleLayout;
  public View noInternetLayout;
  public TextView summaryView;
  public ArrayList<AppItem> allApps;
  /**
   * This is the same list instance the grid adapter was built with, so it is cleared and refilled
   * in place rather than replaced. Copy-on-write lets the click handler iterate over it while it
   * changes.
   */
  public CopyOnWriteArrayList<AppItem> shownApps;
  public AppListAdapter gridAdapter;
  public boolean isMeizu;
  public View doubleButtonLayout;
  public JobScheduler jobScheduler;
  public boolean isRecommendEnabled = false;
  public AppCenterSdk appCenterSdk;
  public ImageLoader dataHelper;
  public ResultHandler resultHandler;
  public Context appContext;
  public View summaryLayout;
  public View bodyLayout;
  public View buttonLayout;
  public TextView completeInfo;
  public Button completeButton;
  public PressAnimLayout pressLayout;
  public View retryAnim;
  public View nextAnim;
  public View completeAnim;

  /**
   * Receives messages from this activity's own fetch callbacks and, through the Messenger handed
   * to CompleteRecommendService, from that service. It is created on the thread that runs
   * onCreate, so it handles messages on that thread's looper and view changes happen there. what=1
   * carries a ViewState in obj; what=2 starts a fetch.
   */
  public class ResultHandler extends Handler {
    public final WeakReference<CompleteRecommendActivity> activityRef;

    public ResultHandler(CompleteRecommendActivity activity) {
      activityRef = new WeakReference<CompleteRecommendActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      // Once the activity has been garbage collected, a late message does nothing.
      CompleteRecommendActivity activity = activityRef.get();
      if (activity != null) {
        switch (msg.what) {
          case 1:
            ViewState state = (ViewState) msg.obj;
            if (state != null) {
              showViewState(state);
            }
            break;
          // The loading state is shown on this thread first. The network request and the moved-app
          // report then run on an io scheduler thread, so neither blocks the handler. The
          // observable emits nothing; it exists only to move the work to another thread.
          case 2:
            showViewState(ViewState.LOADING);
            Observable.create(new ObservableOnSubscribe<Object>() {
              @Override
              public void subscribe(ObservableEmitter<Object> objectEmitter) throws Exception {
                CompleteRecommendActivity.this.requestApps();
                CompleteRecommendActivity.this.reportMovedApps();
              }
            }).subscribeOn(Schedulers.io()).subscribe();
            break;
          default:
            break;
        }
      }
    }
  }

  public boolean fromICloud = false;

  /**
   * Advances the grid by one page of at most eight apps. With 20 apps and gridChangeCount 8, it
   * shows indexes 8–15 and sets the count to 16. The next call shows 16–19, reaches 20 and
   * disables the refresh button. A disabled refresh button or a fully paged list returns early.
   */
  public final void loadMoreApps() {
    if (!refreshButton.isEnabled()) {
      return;
    }
    if (gridChangeCount >= allApps.size()) {
      MigrationLog.logDebugTagged("CompleteRecommendActivity", " all apps is showed, return");
      return;
    }

    synchronized (this) {
      int startIndex = gridChangeCount;
      // endIndex first holds the page size, then the page length capped by the number of remaining
      // apps. Only after startIndex is added does it become the exclusive end for subList.
      int endIndex = 4 * 2;
      endIndex = Math.min(endIndex, allApps.size() - gridChangeCount);
      endIndex += startIndex;
      if (shownApps != null) {
        shownApps.clear();
        CopyOnWriteArrayList<AppItem> subApps = new CopyOnWriteArrayList<AppItem>(allApps
            .subList(startIndex, endIndex));
        shownApps.addAll(subApps);
        gridChangeCount += shownApps.size();
      }
      gridAdapter.notifyDataSetChanged();
      MigrationLog.logDebugTagged("CompleteRecommendActivity", "changeApps : firstIndex "
          + startIndex + " endIndex " + endIndex
          + " mGridAppChangeCount " + gridChangeCount);
    }
    // The size check keeps the button enabled while nothing has been loaded.
    if (allApps.size() > 0 && gridChangeCount >= allApps.size()) {
      refreshButton.setEnabled(false);
    }
  }

  /**
   * Handles the buttons of both layouts. Refresh pages the grid, either quit button finishes, the
   * install button hands the checked apps to the app centre, and the setup-complete button of the
   * full-window layout broadcasts the import-finish action before finishing.
   */
  public View.OnClickListener clickListener = new
      View.OnClickListener() {
    public final String importFinishAction = "com.meizu.setup.IMPORT_FINISH";
    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.refresh_apps) {
        loadMoreApps();
        // Paging replaces the shown apps, and the install control is re-enabled no matter how many
        // of the new apps are checked.
        pressLayout.setEnabled(true);
      } else if (id == R.id.quit_btn || id == R.id.double_quit_btn) {
        onPostLoad();
        CompleteRecommendActivity.this.finish();
      } else if (id == R.id.double_install_btn) {
        installSelectedApps();
      } else if (id == R.id.setup_complete_button) {
        MigrationLog.logDebugTagged("CompleteRecommendActivity",
            " send broadcast " + importFinishAction);
        appContext.sendBroadcast(new Intent(importFinishAction));
        onPostLoad();
        CompleteRecommendActivity.this.finish();
      }
    }
  };

  /**
   * Chooses the title and summary text. When fromICloud is set, the download length passed in the
   * intent is used. Otherwise the session role picks the sent wording (0) or the received wording
   * (1), with the total from getTotalDataSize; any other role leaves both texts unchanged.
   */
  public final void updateSummary() {
    if (fromICloud) {
      // A missing extra gives a length of 0.
      long totalLen = getIntent().getLongExtra("key_download_len", 0L);
      FileUtils2.SizeInfo info = FileUtils2.formatFileSize(totalLen);
      Object[] formatArgs = new Object[] { info };
      completeInfo.setText(getString(R.string.migration_icloud_load_data_finished));
      summaryView.setText(getString(R.string.migration_icloud_load_data_finished_text,
          formatArgs));
    } else {
      MigrationSession session = MigrationSession.getInstance(this);
      int role = session.getRole();
      if (role == 0) {
        completeInfo.setText(getString(R.string.migration_finished_txt_send));
        summaryView.setText(getString(R.string.migration_overview_total_data_send,
            getTotalDataSize()));
      } else if (role == 1) {
        completeInfo.setText(getString(R.string.migration_finished_txt_receive));
        summaryView.setText(getString(R.string.migration_overview_total_data_receive,
            getTotalDataSize()));
      }
    }
  }

  /**
   * Formats ActionManager's total migrated length and joins the value and unit with no space
   * between them.
   */
  public String getTotalDataSize() {
    ActionManager actionManager = ActionManager.getInstance(appContext);
    long totalLength = actionManager.getTotalLength();
    FileUtils2.SizeInfo sizeInfo = FileUtils2.formatFileSize(totalLength);
    return sizeInfo.value + sizeInfo.unit;
  }

  /**
   * Needs initViews to have run first, because it attaches the adapter to appGrid. Without
   * recommendations enabled, only gridChangeCount and isMeizu are set; no service is started and
   * resultHandler stays null.
   */
  public final void initData() {
    gridChangeCount = 0;
    WlanProtocol wlanProtocol = WlanProtocol.getInstance(appContext);
    // True only when the peer's adopted capability reports system type 1. It is passed to
    // getRecommendApps.
    isMeizu = (wlanProtocol.getAdoptedCapability().getSystemType() == 1);
    if (isRecommendEnabled) {
      dataHelper = new ImageLoader(appContext);
      allApps = new ArrayList<AppItem>(50);
      shownApps = new CopyOnWriteArrayList<AppItem>();
      gridAdapter = new AppListAdapter(this, shownApps);
      appGrid.setAdapter(gridAdapter);
      appCenterSdk = AppCenterSdk.getInstance();
      appCenterSdk.init(appContext);
      MigrationLog.logDebugTagged("CompleteRecommendActivity", " mIsMeiZu : " + isMeizu);
      resultHandler = new ResultHandler(this);
      startRecommendService();
    }
  }

  /**
   * Binds the views for one of two layouts. In full-window mode the action bar stays, the
   * recommend button row is hidden and only the setup-complete button is wired. Otherwise the
   * action bar is hidden, and the refresh, install and quit buttons and pressLayout are bound.
   * updateSummary needs fromICloud, completeInfo and summaryView, which are all set before it
   * runs.
   */
  @SuppressLint("StringFormatMatches")
  public final void initViews() {
    if(!fullWindowEnabled) {
      getSupportActionBar().hide();
    }
    fromICloud = getIntent().hasExtra("KEY_FROM_ICLOUD");
    setContentView(R.layout.complete_recommand_layout);
    recommendTitleLayout = findViewById(R.id.recommand_app_title_layout);
    loadingLayout = findViewById(R.id.network_loading_layout);
    noInternetLayout = findViewById(R.id.network_no_internet_layout);
    summaryLayout = findViewById(R.id.migration_summery_layout);
    completeInfo = (TextView) findViewById(R.id.complete_info);
    bodyLayout = findViewById(R.id.complete_body_layout);
    appGrid = (GridView) findViewById(R.id.app_grid_view);
    refreshButton = (TextView) findViewById(R.id.refresh_apps);
    summaryView = (TextView) findViewById(R.id.complete_summary);
    buttonLayout = findViewById(R.id.recommand_button_layout);
    completeButton = (Button) findViewById(R.id.setup_complete_button);
    retryAnim = findViewById(R.id.retry_navigation_anim);
    nextAnim = findViewById(R.id.setup_next_anim);
    completeAnim = findViewById(R.id.setup_complete_anim);
    updateSummary();

    if(fullWindowEnabled) {
      buttonLayout.setVisibility(View.GONE);
      findViewById(R.id.setup_next_button_layout).setVisibility(View.VISIBLE);
      nextAnim.setVisibility(View.GONE);
      retryAnim.setVisibility(View.GONE);
      completeAnim.setVisibility(View.VISIBLE);
      completeButton.setText(R.string.migration_next_step);
      completeButton.setOnClickListener(clickListener);
    } else {
      doubleInstallButton = (Button) findViewById(R.id.double_install_btn);
      quitButton = (Button) findViewById(R.id.quit_btn);
      doubleQuitButton = (Button) findViewById(R.id.double_quit_btn);
      doubleButtonLayout = findViewById(R.id.double_button_layout);
      refreshButton.setOnClickListener(clickListener);
      doubleInstallButton.setOnClickListener(clickListener);
      quitButton.setOnClickListener(clickListener);
      doubleQuitButton.setOnClickListener(clickListener);
      pressLayout = (PressAnimLayout)findViewById(R.id.pressLayout);
    }

    // A click toggles that app's check and recounts all shown apps. The install control is enabled
    // only while at least one app is checked.
    appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (shownApps == null) {
        return;
      }
      AppItem item = shownApps.get(position);
      boolean checked = !item.isChecked();
      item.setChecked(checked);
      gridAdapter.notifyDataSetChanged();

      int checkedCount = 0;
      for (AppItem appItem : shownApps) {
        if (appItem.isChecked()) {
          checkedCount++;
        }
      }
      if (checkedCount <= 0) {
          pressLayout.setEnabled(false);
      } else {
          pressLayout.setEnabled(true);
      }
      }
    });
    if (!isRecommendEnabled) {
      appGrid.setVisibility(View.GONE);
      recommendTitleLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Both branches end by running onPostLoad and finishing. Only when apps are shown are the
   * checked ones collected and passed to batchInstallApps. The download-queue toast appears only
   * on Wi-Fi.
   */
  public final void installSelectedApps() {
    if (shownApps != null && shownApps.size() > 0) {
      if (NetworkUtils.isWifiNetworkConnected(appContext)) {
        Toast.makeText(appContext, getString(R.string.migration_added_to_download_queue),
            Toast.LENGTH_SHORT).show();
      }
      List<SdkAppItem> sdkApps = new ArrayList<SdkAppItem>();
      for (AppItem item : shownApps) {
        if (item.isChecked()) {
          MigrationLog.logDebugTagged("CompleteRecommendActivity",
              "will install : " + item.getName());
          sdkApps.add(item.getSdkAppItem());
        }
      }
      if (appCenterSdk != null) {
        appCenterSdk.batchInstallApps("switch_phone_recommend", sdkApps);
      }
      onPostLoad();
      finish();
    } else {
      onPostLoad();
      finish();
    }
  }

  /**
   * In full-window mode the base class's post-load step is skipped, for every caller in this
   * class.
   */
  @Override
  public void onPostLoad() {
    if(!fullWindowEnabled) {
      super.onPostLoad();
    }
  }

  /**
   * In full-window mode back presses are swallowed and the screen stays. Otherwise onPreLoad runs
   * before the activity finishes.
   */
  @Override
  public void onBackPressed() {
    if(!fullWindowEnabled) {
      onPreLoad();
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    appContext = getApplicationContext();
    initViews();
    initData();
  }

  /**
   * The icon bitmaps of both lists are recycled before the lists are emptied. Setting shownApps to
   * null makes the grid click handler return early. The service is stopped only when
   * recommendations are enabled, the same condition under which initData started it.
   */
  @Override
  public void onDestroy() {
    if (shownApps != null && shownApps.size() > 0) {
      for (AppItem item : shownApps) {
        Bitmap bitmap = item.getBitmap();
        if (bitmap != null) {
          bitmap.recycle();
        }
      }
      shownApps.clear();
      shownApps = null;
    }
    if (allApps != null && allApps.size() > 0) {
      for (AppItem item : allApps) {
        Bitmap bitmap = item.getBitmap();
        if (bitmap != null) {
          bitmap.recycle();
        }
      }
      allApps.clear();
    }
    if (isRecommendEnabled) {
      stopService(new Intent(this, CompleteRecommendService.class));
    }

    super.onDestroy();
  }

  /**
   * ERROR hides the title, loading view, grid and refresh button and shows the no-internet layout.
   * LOADING shows the title and loading view and starts the slide animation. SHOW with an empty
   * allApps switches to ERROR; otherwise it shows the first page of up to eight apps and disables
   * refresh when there is no second page.
   */
  public final void showViewState(CompleteRecommendActivity.ViewState state) {
    switch (state) {
      case ERROR:
        recommendTitleLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        appGrid.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        break;
      case LOADING:
        recommendTitleLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        animateLoadingOut();
        break;
      case SHOW:
        loadingLayout.setVisibility(View.GONE);
        quitButton.setVisibility(View.GONE);
        doubleButtonLayout.setVisibility(View.VISIBLE);
        if (allApps.size() <= 0) {
          showViewState(ViewState.ERROR);
        } else {
          // Resetting to 0 and then adding endIndex leaves gridChangeCount equal to the first
          // page's length, for example 8 for 20 apps or 5 for 5 apps. loadMoreApps continues from
          // there.
          gridChangeCount = 0;
          synchronized (this) {
          int max = 8;
          int endIndex = Math.min(max, allApps.size());
          shownApps.clear();
          CopyOnWriteArrayList<AppItem> cells = new CopyOnWriteArrayList<AppItem>(allApps.
              subList(0, endIndex));
          shownApps.addAll(cells);
          gridChangeCount += endIndex;

          if (allApps.size() <= 8) {
            refreshButton.setEnabled(false);
          }
          MigrationLog.logDebugTagged("CompleteRecommendActivity",
              " showResultView mShowAppItemInfos " + shownApps.size());
          appGrid.setVisibility(View.VISIBLE);
          gridAdapter.notifyDataSetChanged();
        }
      }
      break;
      default:
        break;
    }
  }

  /**
   * Runs on an io thread. It reads the peer's IMEI and serial from the session and turns an empty
   * serial or "unknown" into null before requesting recommendations.
   */
  public final void requestApps() {
    MigrationLog.logDebugTagged("CompleteRecommendActivity", "requestRecommendApps : ");
    MigrationSession session = MigrationSession.getInstance(appContext);
    String remoteIMEI = session.getRemoteImei();
    String remoteSN = session.getRemoteNumber();
    if ( TextUtils.isEmpty(remoteSN) || remoteSN.equals("unknown") ) {
      remoteSN = null;
    }
    MigrationLog.logDebugTagged("CompleteRecommendActivity",
        "remoteIMEI : " + remoteIMEI + ", sn : " + remoteSN);
    appCenterSdk.getRecommendApps(isMeizu, remoteIMEI, remoteSN, 50, 10000L,
      new AppCenterSdk.RecommendCallback() {
        @Override
        public void onSuccess(List<SdkAppItem> appItems) {
          // An empty result clears the list and shows ERROR, so the no-internet layout replaces
          // the loading view.
          allApps.clear();
          int count = appItems.size();
          MigrationLog.logDebugTagged("CompleteRecommendActivity",
              "onSuccess -> appItems.size : " + appItems.size());
          if (count == 0) {
            resultHandler.sendMessage(resultHandler.obtainMessage(1, ViewState.ERROR));
            return;
          }
          // Each returned item becomes an AppItem and is also recorded for the exposure report,
          // which is sent once after the loop.
          List<SdkAppItem> exposureList = new ArrayList<SdkAppItem>();
          for (SdkAppItem item : appItems) {
            MigrationLog.logDebugTagged("CompleteRecommendActivity",
                "SdkAppItem name : " + item.name);
            AppItem appInfo = new AppItem();
            appInfo.setName(item.name);
            appInfo.setSize(item.size);
            appInfo.setIcon(item.icon);
            appInfo.setSdkAppItem(item);
            exposureList.add(item);
            allApps.add(appInfo);
          }
          if (allApps.size() == 0) {
            return;
          }
          appCenterSdk.onRecommendAppExposure("switch_phone_recommend", exposureList);
          // Icons are loaded one by one on the callback's thread before the state is posted, so
          // the grid first renders with its bitmaps already set.
          for (AppItem item : allApps) {
            Bitmap bitmap = dataHelper.loadBitmap(item.getIcon());
            item.setBitmap(bitmap);
          }
          ViewState state = allApps.size() > 0 ? ViewState.SHOW : ViewState.ERROR;
          resultHandler.sendMessage(resultHandler.obtainMessage(1, state));
        }
        @Override
        public void onError(int errorCode, String errorMsg) {
          MigrationLog.logDebugTagged("CompleteRecommendActivity",
              "onError -> errorCode : " + errorCode + ", errorMsg : " + errorMsg);
          // A failed request keeps on screen any apps loaded by an earlier success, and shows
          // ERROR only if there are none.
          ViewState state = allApps.size() > 0 ? ViewState.SHOW : ViewState.ERROR;
          resultHandler.sendMessage(resultHandler.obtainMessage(1, state));
        }
      }
    );
  }

  /**
   * Passes the Messenger wrapping resultHandler to the service through an intent extra, then
   * schedules job 0 for the same service, requiring any network. cancelAll first removes every job
   * this app has pending, so only this job remains.
   */
  public void startRecommendService() {
    Intent intent = new Intent(this, CompleteRecommendService.class);
    Messenger messenger = new Messenger(resultHandler);
    intent.putExtra("messenger_intent_key", messenger);
    startService(intent);
    jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
    JobInfo.Builder builder = new JobInfo.Builder(0, new ComponentName(
        this, CompleteRecommendService.class));
    builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
    jobScheduler.cancelAll();
    jobScheduler.schedule(builder.build());
  }

  /**
   * Slides the summary up by a screen-scaled distance and the body up by the button row's height
   * plus 49px. Both animations run together over 259 ms, starting from the current translations.
   * On a 2340px-high screen the summary target is 2340/2136×440 ≈ 482px upward.
   */
  public final void animateLoadingOut() {
    float summaryY = summaryLayout.getTranslationY();
    float bodyY = bodyLayout.getTranslationY();

    final DisplayMetrics metrics = getApplicationContext().getResources().
            getDisplayMetrics();
    MigrationLog.logDebugTagged("CompleteRecommendActivity",
        "height  " + metrics.heightPixels + "  width " + metrics.widthPixels);
    // 440px on a 2136px-high screen, scaled to the current height
    final double transitionHeight = metrics.heightPixels / 2136f * 440f;
    // The height is read at call time, so if buttonLayout is gone or not yet laid out it is 0 and
    // the body moves only 49px.
    float bodyTransitionHeight = buttonLayout.getHeight();

    ObjectAnimator summaryMoveAnimator = new ObjectAnimator();
    summaryMoveAnimator = ObjectAnimator.ofFloat(summaryLayout, "translationY",
            new float[]{summaryY, (float) -transitionHeight});

    ObjectAnimator buttonMoveAnimator = new ObjectAnimator();
    buttonMoveAnimator = ObjectAnimator.ofFloat(bodyLayout, "translationY",
            new float[]{bodyY, (float) -(bodyTransitionHeight+49f)});

    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(summaryMoveAnimator, buttonMoveAnimator);
    animatorSet.setDuration(259);
    animatorSet.start();
  }

   /**
    * Reports the moved apps to the app centre only when all of these hold: the channel check
    * passes, this device is the receiver (role 1), the named package's version code is at least
    * 6015000, action type 769 is a ReportAppAction, and its list is not empty. Any failed check
    * returns silently.
    */
   public final void reportMovedApps() {
      if (!ChannelUtils.isEnabled()) {
          return;
      }
      MigrationSession session = MigrationSession.getInstance(appContext);
      int role = session.getRole();
      if (role == 1) {// receiver
          int mstoreVersion = AppUtils.getVersionCode(appContext,
            "com.meizu.mstore");
          if (mstoreVersion >= 6015000) {
              MigrationLog.logDebugTagged("CompleteRecommendActivity", "onMovedAppReceived");
              ActionBase action = ActionManager.getInstance(appContext)
                  .findActionByType(769);
              if (!(action instanceof ReportAppAction)) {
                  return;
              }
              ReportAppAction reportAppAction = (ReportAppAction) action;
              List<Pair<String, Integer>> moveApps = reportAppAction.getMovedAppInfos();
              if (moveApps == null || moveApps.size() == 0) {
                  return;
              }
              WlanProtocol wlanProtocol = WlanProtocol.getInstance(this);
              boolean isMeizuPhone = (wlanProtocol.getAdoptedCapability().getSystemType() == 1);
              // appCenterSdk is set only when recommendations are enabled, so otherwise nothing is
              // reported.
              if (appCenterSdk != null) {
                  appCenterSdk.onMovedAppReceived(isMeizuPhone, moveApps);
              }
          }
      }
  }
}
