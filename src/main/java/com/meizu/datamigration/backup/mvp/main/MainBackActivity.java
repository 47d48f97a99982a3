/*
 * Hosts the backup-and-restore home screen. It shows either the backup record list supplied by the
 * presenter or an empty page, and it launches the backup and restore screens. MainPresenterImpl is
 * created with this activity as its BackupView. The presenter calls back into showRecordList,
 * updateDateTitle, openRecord, startBackup and the loading methods, while user actions go out
 * through presenter.backup, checkRecordFile and deleteRecords. Backup and restore depend on the
 * cached permissionsGranted flag, which is refreshed from EasyPermissions callbacks and from the
 * app security page's result. Multi-selecting records opens an action mode for deletion, and the
 * new-backup button stays disabled until that mode ends.
 */
package com.meizu.datamigration.backup.mvp.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import ah.DragSelectHelper;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meizu.common.widget.MzButton;
import com.meizu.common.widget.MzPAGEmptyLayout;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.BackupAct;
import com.meizu.datamigration.backup.ui.BackupRecordTopView;
import com.meizu.datamigration.backup.ui.DirChangeTipsActivity;
import com.meizu.datamigration.backup.ui.NpaLinearLayout;

import com.meizu.datamigration.backup.ui.RecoverAct;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.MzBackupUtils;
import com.meizu.datamigration.backup.utils.SimCardUtils;
import com.meizu.datamigration.backup.utils.SystemUtils;
import com.meizu.datamigration.backup.utils.UsageStatsUtils;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.DeviceUtil;

import e9.AlwaysAllowPrefs;

import loading.LoadingDialog;
import app.backup.records.ListRow;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.PermissionDialogBuilder;
import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.TwoStateTextView;

import app.privacy.ConfirmDialog;
import app.privacy.PrivacyDialog;

import backup.app.BaseBackupActivity;
import backup.app.RecordListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import migration.BackupPresenter;
import migration.BackupView;
import migration.MainPresenterImpl;

/**
 * Registered under this router path so the activity can be opened by path. It receives BackupView
 * callbacks from the presenter and permission results from EasyPermissions.
 */
@Route(path = "/meizu/mainBackup")
public class MainBackActivity extends BaseBackupActivity
        implements BackupView, EasyPermissions.PermissionCallbacks {

    /**
     * Runtime permissions needed before a backup or restore. The six listed entries are combined
     * with the storage ones added by withStoragePermissions, giving 8 entries below API 33 and 7
     * from API 33. Its length is also what onPermissionsGranted compares against.
     */
    public String[] requiredPermissions =
            withStoragePermissions(new String[] {"android.permission.INTERNET",
                "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG",
                "android.permission.READ_SMS",});
    /**
     * Cached result of the permission check, read by startBackupOrRequest and
     * recoverOrRequestPermission instead of checking again. It is set at the end of initContent,
     * after returning from the app security page (request code 2), and in onPermissionsGranted.
     */
    public boolean permissionsGranted = false;
    /**
     * Assigned in initContent only when the activity does not finish early, which is why onDestroy
     * checks it for null.
     */
    public BackupPresenter presenter;
    public RecordListAdapter adapter;
    public BackupRecordTopView topView;
    public TextView titleView;

    public TwoStateTextView selectAllView;
    public MultiChoiceView multiChoiceView;
    public MzButton newBackupButton;

    public View emptyView;
    public TextView emptyTipView;
    public MzPAGEmptyLayout emptyPageLayout;
    // 空tip的文字动画
    public Animation emptyTipAnimation;
    /**
     * Created in initRecyclerView, but its init() runs only on the first pre-draw pass after the
     * list has been laid out.
     */
    public DragSelectHelper dragSelectHelper;

    public MzRecyclerView recyclerView;
    /**
     * Created lazily by showProgress and reused afterwards; hideLoading dismisses it but keeps the
     * reference.
     */
    public LoadingDialog progressDialog;

    @Override
    public void initContent(Bundle savedInstanceState) {
        // A launch that is not the task root is allowed only when this extra marks an entry from
        // data migration. Otherwise the instance closes itself before any presenter or view is set
        // up.
        boolean enterFromDataMigration = false;
        Intent intent = getIntent();
        if (intent != null) {
            enterFromDataMigration = intent.getBooleanExtra("enterFromDataMigration", false);
        }
        if (!isTaskRoot() && !enterFromDataMigration) {
            finish();
            return;
        }

        // Creation and init of the presenter happen before setContentView and initViews, so any
        // view callback made during init would still find the widget fields null.
        this.presenter = new MainPresenterImpl(this);
        this.presenter.init(this);

        setContentView(R.layout.mzbackup_activity_main_backup);
        ActionBar actionBar = getSupportActionBar();
        initViews();

        if (SystemUtils.isFeatureOn()) {
            actionBar.setHomeButtonEnabled(true);
        }
        actionBar.setTitle(R.string.backup_recover);
        Context context = getApplicationContext();
        // 已同意隐私政策时才扫描外部存储
        if (AlwaysAllowPrefs.isAlwaysAllow(context)) {
            // The whole external storage root is handed to the scanner, and the scan callback only
            // logs.
            String path = Environment.getExternalStorageDirectory().getPath();
            MediaScannerConnection.scanFile(
                    this,
                    new String[] {path},
                    null,
                    (scannedPath, uri) -> {
                        onMediaScanned(scannedPath, uri);
                    });
            if (!DeviceUtil.isUsageStatsDisabled()) {
                UsageStatsUtils.initUsageStats(getApplication());
            }
        }
        // Starts in the empty state (dirState 10). The empty path array is fine because that
        // branch never reads it; showRecordList can later switch to state 11.
        updateDateTitle(10, new String[0], true);
        // Runs after the layout is set up; the flag stays false until every required permission is
        // held.
        permissionsGranted = EasyPermissions.hasPermissions(this, requiredPermissions);
    }

    /**
     * Copies the given permissions and appends storage permissions by SDK level: the two legacy
     * storage permissions below API 33, or READ_MEDIA_IMAGES from API 33. A null array yields only
     * the storage entries. The method reads no instance state, which lets the field initializer
     * call it.
     */
    public final String[] withStoragePermissions(String[] perms) {
        List<String> arrayList = new ArrayList<>();
        if (perms != null) {
            for (String perm : perms) {
                arrayList.add(perm);
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            arrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            arrayList.add("android.permission.READ_EXTERNAL_STORAGE");
        } else {
            arrayList.add("android.permission.READ_MEDIA_IMAGES");
        }
        String[] newPerms = arrayList.toArray(new String[arrayList.size()]);
        return newPerms;
    }

    public final void initRecyclerView() {
        // Stable ids are required because deletion maps recyclerView.getCheckedItemIds() back to
        // records through adapter.getRecordsByIds.
        adapter = new RecordListAdapter(this, new ArrayList<ListRow>());
        adapter.setHasStableIds(true);

        recyclerView = (MzRecyclerView) findViewById(R.id.main_backup_recyclerView);
        recyclerView.setLayoutManager(new NpaLinearLayout(this));
        recyclerView.setAdapter(adapter);

        // 离散多选模式
        recyclerView.setChoiceMode(4);
        // This callback drives the action mode. Its onCreateActionMode builds multiChoiceView and
        // selectAllView, which onItemCheckedStateChanged then uses.
        recyclerView.setMultiChoiceModeListener(new MultiChoiceCallback());

        // 支持滑动勾选item
        recyclerView.setEnableDragSelection(true);
        // A plain tap hands the record at that position to presenter.checkRecordFile and does
        // nothing else.
        recyclerView.setOnItemClickListener(
                (parent, view, position, id) -> {
                    onRecordItemClick(parent, view, position, id);
                });

        dragSelectHelper = new DragSelectHelper(recyclerView);
        // 设置向上或向下滑动时屏幕自动滚动
        dragSelectHelper.setAutoScrollSpeed(200);

        // One-shot listener: it initialises the drag helper on the first draw after layout and
        // then removes itself. Returning true lets that frame draw normally.
        ViewTreeObserver.OnPreDrawListener observer =
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        dragSelectHelper.init();
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                };
        recyclerView.getViewTreeObserver().addOnPreDrawListener(observer);
    }

    public final void initViews() {
        initRecyclerView();
        topView = (BackupRecordTopView) findViewById(R.id.backup_record_top_view);
        titleView = findViewById(R.id.backup_record_title_tv);
        newBackupButton = findViewById(R.id.btn_bottom_new_backup);
        if (newBackupButton != null) {
            // Non-default languages get smaller 12sp button text, presumably so longer labels fit.
            if (SystemUtils.isOtherLanguage()) {
                newBackupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            }
            newBackupButton.setOnClickListener(view -> onNewBackupClick(view));
        }

        emptyView = findViewById(R.id.empty_ll);
        emptyPageLayout = findViewById(R.id.empty_pag_view);
        // Both the empty-page animation and the tip animation start here, although updateDateTitle
        // decides later whether the empty view is visible.
        emptyPageLayout.setAnimatorDuration(250);
        emptyPageLayout.playAnimation();

        emptyTipView = (TextView) findViewById(R.id.empty_tip_tv);
        emptyTipAnimation =
                AnimationUtils.loadAnimation(MainBackActivity.this, R.anim.empty_tip_anim);
        emptyTipView.startAnimation(emptyTipAnimation);
        // Tapping the tip opens DirChangeTipsActivity; no result is expected.
        emptyTipView.setOnClickListener(view -> onDirChangeTipsClick(view));
        SystemUtils.tintTextView(emptyTipView);
    }

    private void onDirChangeTipsClick(View view) {
        Intent intent = new Intent();
        intent.setClass(MainBackActivity.this, DirChangeTipsActivity.class);
        startActivity(intent);
    }

    private void onNewBackupClick(View view) {
        startBackupOrRequest();
    }

    private void onRecordItemClick(RecyclerView rv, View itemView, int position, long id) {
        // A position with no record is ignored.
        RecordItem record = adapter.getRecord(position);
        if (record != null) {
            presenter.checkRecordFile(record);
        }
    }

    /**
     * Static scanner callback; it only writes a log line.
     */
    public static void onMediaScanned(String path, Uri uri) {
        Logger2.d("MainBackActivity", "scan file success, for fix photo count bug");
    }

    @Override
    public void showPrivacy() {
        // Agreeing stores the always-allow preference and starts usage statistics; declining
        // finishes the activity. Showing is posted to the content view so the dialog opens after
        // the current pass, with an immediate show as the fallback when there is no content view.
        String dialogTitle = getString(R.string.migartion_dialog_privacy_title);
        PrivacyDialog alert = new PrivacyDialog(this, dialogTitle);
        alert.setAgreeListener(
                (dialog, which) -> {
                    onPrivacyAgreed(dialog, which);
                });
        alert.setNegativeListener(
                (dialog, which) -> {
                    onPrivacyDenied(dialog, which);
                });
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.post(() -> alert.show());
        } else {
            alert.show();
        }
    }

    private void onPrivacyAgreed(DialogInterface dialog, int which) {
        Logger2.d("MainBackActivity", "User Agree Privacy.");
        if (!DeviceUtil.isUsageStatsDisabled()) {
            UsageStatsUtils.initUsageStats(getApplication());
        }
        // Storing the preference makes initContent run the media scan and usage statistics on
        // later launches.
        AlwaysAllowPrefs.setAlwaysAllow(this, true);
    }

    private void onPrivacyDenied(DialogInterface dialog, int which) {
        Logger2.d("MainBackActivity", "User Disagree Privacy.");
        finish();
    }

    /**
     * Action-mode callback for the list's multi-select. onCreateActionMode must run before items
     * report check changes, because it creates the multiChoiceView and selectAllView that those
     * updates write to.
     */
    public class MultiChoiceCallback
            implements MzRecyclerView.MultiChoiceModeListener {
        public MenuItem actionMenuItem;

        public MultiChoiceCallback() {}

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            Logger2.d("MainBackActivity", ">>>>>>onItemCheckedStateChanged   checked = " + checked);
            updateDeleteMenuItem();
            int checkedCount = recyclerView.getCheckedItemCount();
            // With zero items checked the title is the select_app text. Otherwise the plural title
            // receives the count both as quantity and as argument; for example, 3 checked items
            // give the three-item form filled with 3.
            String title =
                    checkedCount == 0
                            ? getResources().getString(R.string.select_app)
                            : getResources()
                                    .getQuantityString(
                                            R.plurals.backup_select_multi_choice_title,
                                            checkedCount,
                                            checkedCount);
            multiChoiceView.setTitle(title);
            selectAllView.setSelectedCount(checkedCount);
        }

        /**
         * Delete is enabled only while at least one item is checked. The null check covers calls
         * made before the menu has been inflated.
         */
        public final void updateDeleteMenuItem() {
            boolean enable = (recyclerView.getCheckedItemCount() > 0);
            if (actionMenuItem != null) {
                actionMenuItem.setEnabled(enable);
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            Logger2.d("MainBackActivity", "switch to multi choice mode.");
            getMenuInflater().inflate(R.menu.mzbackup_menu_delete, menu);
            actionMenuItem = menu.findItem(R.id.menu_delete);
            updateDeleteMenuItem();

            // 禁止底部栏的操作
            newBackupButton.setEnabled(false);

            // Edit mode plus a full refresh makes every row redraw in its selectable form;
            // onDestroyActionMode reverses both steps.
            adapter.setEditMode(true);
            adapter.notifyDataSetChanged();

            multiChoiceView = new MultiChoiceView(MainBackActivity.this);
            multiChoiceView.setTitle(getResources().getString(R.string.backup_recover));
            selectAllView = (TwoStateTextView) multiChoiceView.getSelectAllView();
            // The total on the select-all control is taken from adapter.countUnchecked() when the
            // mode starts.
            selectAllView.setTotalCount(adapter.countUnchecked());

            TextView closeItem = (TextView) multiChoiceView.getCloseItemView();
            selectAllView.setTextColor(getResources().getColor(R.color.mz_theme_color_blue));
            SystemUtils.tintTextView(selectAllView);
            closeItem.setTextColor(getResources().getColor(R.color.mz_theme_color_blue));
            SystemUtils.tintTextView(closeItem);
            multiChoiceView.setOnSelectAllItemClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If the checked count already equals countUnchecked(), the tap clears
                            // the selection and restores the plain title. Otherwise it checks
                            // everything and shows the plural count; for example, with 2 of 5
                            // checked, one tap gives 5 checked and a second tap gives none.
                            String title;

                            // 计算要不要选或取消
                            if (adapter.countUnchecked() == recyclerView.getCheckedItemCount()) {
                                recyclerView.unCheckedAll();
                                title =
                                        getResources()
                                                .getString(R.string.backup_recover);
                            } else {
                                recyclerView.checkedAll();
                                title =
                                        getResources()
                                                .getQuantityString(
                                                        R.plurals
                                                                .backup_select_multi_choice_title,
                                                        recyclerView.getCheckedItemCount(),
                                                        recyclerView.getCheckedItemCount());
                            }

                            updateDeleteMenuItem();
                            multiChoiceView.setTitle(title);
                            selectAllView.setSelectedCount(recyclerView.getCheckedItemCount());
                        }
                    });
            multiChoiceView.setOnCloseItemClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger2.d("MainBackActivity", "finish ActionMode!");
                            // Finishing the mode triggers onDestroyActionMode, which re-enables
                            // the new-backup button and leaves edit mode.
                            mode.finish();
                        }
                    });

            // 将MC标题转换为自定义样式
            mode.setCustomView(multiChoiceView);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Undoes the button and adapter changes made in onCreateActionMode.
            newBackupButton.setEnabled(true);

            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();

            Logger2.d("MainBackActivity", ">>>>>>onDestroyActionMode");
        }

        /**
         * 当ActionBar铺设到屏幕上或调用{@link ActionMode#invalidate()} 被请求时调用
         *
         * <p>如果返回true, 则菜单有变化，框架更新菜单的显示
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        /** 当用户点击菜单项时调用 */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The delete item opens a one-entry bottom list whose text includes the checked count.
            // Choosing that entry (index 0) logs the count, turns the checked ids into records,
            // hands them to the presenter and closes the mode. Dismissing the list leaves the
            // selection and the mode unchanged.
            if (item.getItemId() == R.id.menu_delete) {
                UsageStatsUtils.onEvent(
                        UsageStatsUtils.EVENT_BACKUP_DEL_PAGE, UsageStatsUtils.PAGE_MAIN_BACKUP);
                String[] values = {
                    getString(R.string.mz_backup_delete_dialog_ok_text,
                            recyclerView.getCheckedItemCount())
                };
                ColorStateList[] textColors = {
                    getResources().getColorStateList(R.color.mz_alert_showat_bottom_red),
                    getResources().getColorStateList(R.color.mz_alert_showat_bottom_blue)
                };
                new AlertDialog.Builder(MainBackActivity.this)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setItems(
                                values,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            Logger2.d("MainBackActivity",
                                                    ">>>>>>>>>check count = "
                                                            + recyclerView.getCheckedItemCount());
                                            UsageStatsUtils.onEventWithProperty(
                                                    UsageStatsUtils.EVENT_BACKUP_DEL,
                                                    UsageStatsUtils.PAGE_MAIN_BACKUP,
                                                    UsageStatsUtils.EVENT_BACKUP_DEL_COUNT,
                                                    String.valueOf(
                                                            recyclerView.getCheckedItemCount()));
                                            // The records are collected from the stable ids before
                                            // mode.finish() ends the selection.
                                            List<RecordItem> records =
                                                    adapter.getRecordsByIds(
                                                            recyclerView.getCheckedItemIds());
                                            presenter.deleteRecords(records);
                                            mode.finish();
                                        }
                                    }
                                },
                                true,
                                textColors)
                        .show();
            }
            // Every click is reported as handled, including items other than delete.
            return true;
        }
    }

    @Override
    public void showBackupButton() {}

    public final void startBackupOrRequest() {
        // Without the cached permissions, the tap only requests them. Backup does not start on its
        // own once they are granted, so the user must tap again.
        if (permissionsGranted) {
            presenter.backup();
        } else {
            requestPermissions();
        }
    }

    public final void startAppSecurityPage() {
        // Opens the app security page for this package with request code 2. When it returns,
        // onActivityResult checks the permissions again whatever the result code.
        final Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("packageName", this.getPackageName());
        startActivityForResult(intent, 2);
    }

    public final void recoverOrRequestPermission(RecordItem item) {
        if (permissionsGranted) {
            // RecordItem.isValid decides the path: invalid records only show a toast. The restore
            // screen receives the record and the current top view height under request code 1, the
            // same code the backup screen uses.
            if (RecordItem.isValid(item)) {
                Intent intent = new Intent(this, RecoverAct.class);
                intent.putExtra("action_record", item);
                Logger2.d("MainBackActivity",
                        "toRecoverWhileGrantPerms:" + (item == null ? "null" : "" + item.isZipped()));
                intent.putExtra("topView_height", topView.getHeight());
                this.startActivityForResult(intent, 1);
            } else {
                Toast.makeText(
                                this,
                                getResources()
                                        .getString(R.string.select_record_item_no_use),
                                Toast.LENGTH_SHORT)
                        .show();
            }

        } else {
            // 未持有权限则请求权限
            requestPermissions();
        }
    }

    public final void showPermissionDialog(List<String> perms) {
        // Called from onPermissionsDenied only when EasyPermissions reports a permanent denial,
        // when the system prompt can no longer appear. The dialog lists the denied permissions it
        // was given.
        String confirmText = getString(R.string.backup_recover);
        PermissionDialogBuilder.OnPermissionClickListener listener =
                new PermissionDialogBuilder.OnPermissionClickListener() {
                    @Override
                    public void onPermissionClick(
                            DialogInterface dialog, boolean alwaysAllow, boolean positive) {
                        // Only positive leads to the app security page. That page returns with request
                        // code 2, which triggers the permission re-check.
                        if (positive) {
                            startAppSecurityPage();
                        }
                    }
                };
        new ConfirmDialog(this, perms, confirmText)
                .setDialogListener(listener)
                .setNegativeText(getString(R.string.migration_cancel))
                .setPositiveText(getString(R.string.migration_to_open))
                .updateButtonTexts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // MzBackupUtils.flag is a static one-shot switch: the privacy dialog is shown on this
        // resume and the flag is cleared so that later resumes skip it.
        if (MzBackupUtils.flag) {
            showPrivacy();
            MzBackupUtils.flag = false;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger2.d("MainBackActivity", "onActivityResult. resultCode:" + resultCode);
        // Permissions may have changed on the app security page, so the cached flag is recomputed.
        if (requestCode == 2) {
            permissionsGranted = EasyPermissions.hasPermissions(this, requiredPermissions);
        }

        // Request code 1 covers both the backup and restore screens. Only result code 200 that
        // comes with data is forwarded to the presenter.
        if (requestCode == 1
                && resultCode == 200
                && data != null) {
            Logger2.d("MainBackActivity",
                    "onActivityResult. recovery code. and call presenter on result.");
            presenter.onResult(data);
        }
    }

    @Override
    public void startBackup() {
        // Opens the backup screen under request code 1 and passes the top view height in the
        // intent.
        Intent intent = new Intent(this, BackupAct.class);
        intent.putExtra("topView_height", topView.getHeight());
        this.startActivityForResult(intent, 1);
    }

    @Override
    public void onStart() {
        super.onStart();
        UsageStatsUtils.onPageStart(UsageStatsUtils.PAGE_MAIN_BACKUP);
    }

    @Override
    public void onStop() {
        super.onStop();
        UsageStatsUtils.onPageStop(UsageStatsUtils.PAGE_MAIN_BACKUP);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null when initContent finished early, so it is checked first.
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Passes this activity, so only views created with this activity's context are
        // cleared.
        clearImeReferences(this);
    }

    /**
     * 用于检查inputmanager是否存在内存泄露，如果存在，主动把引用置空
     */
    @SuppressLint("BlockedPrivateApi")
    public static void clearImeReferences(Context activity) {
        // Clears up to three private InputMethodManager fields by reflection. Each field is
        // cleared only when it holds a View whose context is this same activity object, compared
        // by identity. Any failure, such as a field that does not exist, is printed, and the loop
        // moves on to the next name.
        if (activity == null) {
            return;
        }
        final InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] reflectFields = new String[] {"mCurRootView", "mServedView", "mNextServedView"};
        for (String reflectField : reflectFields) {
            try {
                final Field refField = imm.getClass().getDeclaredField(reflectField);
                if (!refField.isAccessible()) {
                    refField.setAccessible(true);
                }
                final Object fieldObj = refField.get(imm);
                if (fieldObj != null && fieldObj instanceof View) {
                    final View fieldView = (View) fieldObj;
                    if (fieldView.getContext() == activity) {
                        refField.set(imm, null);
                    } else {
                        // 不是同一个context，不需要clear
                        continue;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to EasyPermissions, which calls onPermissionsGranted and
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // perms lists the permissions granted in this request. The flag is set only when their
        // count equals requiredPermissions.length, for example 8 of 8 below API 33. A partial
        // grant leaves the flag as it was.
        if (perms.size() == requiredPermissions.length) {
            permissionsGranted = true;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Ordinary denials do nothing more; only a permanent denial leads to the dialog that
        // points to the app security page.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showPermissionDialog(perms);
        }
    }

    @SuppressLint("RestrictedApi")
    public final void requestPermissions() {
        // Asks for every required permission under request code 100, going directly to the system
        // request without EasyPermissions' rationale step.
        new PermissionRequest.Builder(this, 100, requiredPermissions).build().getHelper()
                .directRequestPermissions(100, requiredPermissions);
    }

    @Override
    public void showRecordList(
            int dirState, String[] recordPaths, List<RecordItem> records, boolean isInternal) {
        // Refreshes the adapter, then switches between the empty layout and the list layout.
        adapter.refreshRecords(records);
        updateDateTitle(dirState, recordPaths, isInternal);
    }

    @Override
    public void openRecord(RecordItem record) {
        recoverOrRequestPermission(record);
    }

    @Override
    public void updateDateTitle(int dirState, String[] recordPaths, boolean isInternal) {
        Logger2.d("MainBackActivity", ">>>>>>>>updateView type = " + dirState);
        // Only 10 (empty) and 11 (records) are handled, and any other value changes nothing. State
        // 11 needs recordPaths to hold at least two entries, which become the top view's two
        // texts.
        if (dirState == 10) {
            topView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Q适配
            if (SystemUtils.isAboveAndroid10()) {
                // The directory-change tip appears only on Android 10 and above; below that it
                // keeps the visibility the layout gave it.
                emptyTipView.setVisibility(View.VISIBLE);
            }
            recyclerView.setVisibility(View.GONE);

        } else if (dirState == 11) {
            topView.setVisibility(View.VISIBLE);
            topView.setTexts(recordPaths[0], recordPaths[1]);
            titleView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Resources getResources2() {
        // Gives the presenter access to resources through BackupView.
        return getResources();
    }

    @Override
    public void showRecords(List<RecordItem> records) {
        adapter.refreshRecords(records);
    }

    @Override
    public void showProgress() {
        // Can be called from any thread: runOnUiThread runs the body at once on the UI thread or
        // posts it there. The dialog is created once as non-cancelable, and it is not shown again
        // while it is already showing or once the activity is finishing or destroyed.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishingOrDestroyed()) {
                            return;
                        }
                        if (progressDialog == null) {
                            progressDialog = new LoadingDialog(MainBackActivity.this);
                            progressDialog.setCancelable(false);
                        }
                        if (progressDialog == null || progressDialog.isShowing()) {
                            return;
                        }
                        progressDialog.show();
                    }
                });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread like showProgress. It does nothing when no
                        // dialog exists yet or when the dialog is already hidden.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public boolean isFinishingOrDestroyed() {
        // Used by showProgress, and offered to the presenter through BackupView, to avoid touching
        // a closing activity.
        return isFinishing() || isDestroyed();
    }

    @Override
    public void showZipMissing() {
        Toast.makeText(
                        this,
                        getResources()
                                .getString(R.string.mz_file_not_found),
                        Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void setTheme(int resid) {
        // A device check in SimCardUtils replaces any requested theme with a dedicated style;
        // otherwise the requested theme is applied unchanged.
        if (SimCardUtils.isPolestar()) {
            super.setTheme(R.style.BackupHoloThemeWithoutUPForPolestar);
        } else {
            super.setTheme(resid);
        }
    }
}
