/*
 * Shows a bottom-sheet dialog with a QR code for downloading the app, plus a tappable text that
 * sends this app's own APK over Bluetooth. onCreate binds the views, fills the texts, and encodes
 * a fixed download address into a bitmap with QRCodeEncoder. It also stores the instance in the
 * static currentActivity so finishCurrent can close it from elsewhere; onDestroy recycles the
 * bitmap and clears that reference. A tap on the send text passes through isDoubleClick, then runs
 * startBluetoothOpp on an RxJava io thread. That method finds the installed APK, copies it to
 * primary storage and hands it to ACTION_SEND through a FileProvider URI.
 */
package com.meizu.datamigration.capture;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.MigrationLog;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.app.DialogActivity;
import flyme.support.v7.app.DialogController;

import app.action.QRCodeEncoder;

import java.io.File;
import java.io.IOException;
import java.util.List;

import action.IoHelper;

import app.action.ui.UiUtils;

import com.google.zxing.WriterException;

/**
 * 应用二维码扫描及蓝牙分享的Activity
 */
public class AppInstallTipActivity extends DialogActivity implements View.OnClickListener {
    private static final String TAG = "AppInstallTipActivity";

    /**
     * Matched against each installed package to find the APK to share, and used to name the copy
     * written to storage.
     */
    public final String ownPackageName = "com.meizu.datamigration";

    public TextView titleView;

    public TextView tipsView;

    public ImageView qrCodeView;

    /**
     * Held so onDestroy can recycle it; stays null when encoding throws WriterException.
     */
    public Bitmap qrBitmap;
    public TextView sendBluetoothText;
    /**
     * Time in milliseconds of the last accepted click. It starts at 0, so the first click always
     * passes: current minus 0 is far above 800.
     */
    public long lastClickTime;

    /**
     * Static, so only the most recently created instance is reachable; it is set in onCreate and
     * cleared by onDestroy and finishCurrent.
     */
    public static AppCompatActivity currentActivity = null;


    /**
     * 清除ActionBar的标题
     */
    public void clearActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
        }
    }

    /**
     * Rejects a click that comes less than 800 ms after the last accepted one. For example, with
     * the last accepted click at 1000 and this one at 1500, the gap is 500, so it returns true and
     * lastClickTime stays 1000. A gap of 0 or less, such as after the clock moves back, counts as
     * a new accepted click.
     */
    public final boolean isDoubleClick() {
        long current = System.currentTimeMillis();
        long time = current - lastClickTime;
        if (0 < time && time < 800) {
            return true;
        }
        lastClickTime = current;
        return false;
    }

    /**
     * Runs on a background thread from onClick, because it scans every installed package and
     * copies a file. It gives up silently, after logging, when this app's own package is not
     * found.
     */
    public final void startBluetoothOpp() {
        MigrationLog.logDebugTagged(TAG, "startBluetoothOpp");
        boolean hasMzShare = false;
        String path = null;
        PackageManager manager;
        List<PackageInfo> packList;
        manager = getPackageManager();
        // Flags 0 requests the plain package list; only packageName and applicationInfo.sourceDir
        // are read from each entry.
        packList = manager.getInstalledPackages(0);
        final int packSize = packList.size();
        for (int i = 0; i < packSize; i++) {
            PackageInfo packInfo = packList.get(i);
            if (ownPackageName.equals(packInfo.packageName)) {
                path = packInfo.applicationInfo.sourceDir;
                MigrationLog.logInfo("This package installed. pkgPath = " + path);
            }
            if ("com.meizu.share".equals(packInfo.packageName)) {
                hasMzShare = true;
            }
        }

        if (path == null) {
            MigrationLog.logErrorTagged(TAG, "path is null. package size = " + packSize);
            return;
        }

        IoHelper fileHelper = new IoHelper();
        File dst = null;
        try {
            // Each tap writes to the same file name at the root of primary storage. An IOException
            // from the path lookup or the copy ends the method before anything is shared.
            dst = new File(EnvironmentUtil2.getPrimaryStorageDirectory(this) + File.separator + ownPackageName + ".apk");
            File src = new File(path);
            fileHelper.copyFile(src, dst);
        } catch (IOException e) {
            MigrationLog.logErrorTagged(TAG, "Failed to copy apk: " + e);
            e.printStackTrace();
            return;
        }

        if (dst == null) {
            return;
        }
        Intent shareIntent = new Intent();
        // getUriForFile needs this authority to match a provider declared for the app whose paths
        // cover dst; otherwise it throws IllegalArgumentException.
        final Uri dstUri = FileProvider.getUriForFile(this, "com.meizu.datamigration.fileprovider",
                dst);
        shareIntent.addFlags(128);
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, dstUri);
        shareIntent.setAction(Intent.ACTION_SEND);
        // When the share package is installed, its launcher activity is targeted directly;
        // otherwise the system resolves a handler for the generic ACTION_SEND.
        if (hasMzShare) {
            shareIntent.setClassName("com.meizu.share",
                    "com.meizu.share.BluetoothOppLauncherActivity");
        }

        startActivity(shareIntent);
    }
    /**
     * The movement method makes any links in the tips string respond to taps.
     */
    public final void initTexts() {
        setTitle("");
        titleView.setText(getString(R.string.migration_install_app_sender_title));
        tipsView.setText(getString(R.string.migration_install_app_code_sender_tips));
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View arg0) {
        if(isDoubleClick()){
            return;
        }
        if (arg0.getId() == R.id.send_apk_by_bluetooth_text) {
            // The subscriber never signals success or error; the Single exists only to move
            // startBluetoothOpp off the main thread.
            io.reactivex.Single.create(new io.reactivex.SingleOnSubscribe<Object>() {
                @Override
                public void subscribe(io.reactivex.SingleEmitter<Object> e) {
                    startBluetoothOpp();
                }
            })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_qrcode_layout);
        DialogController flymeDialog = getDialogController();
        if (flymeDialog != null) {
            // Raises the sheet's top to the screen's height less 90 dp above its bottom. For example,
            // a 2340 px screen with dpToPx giving 270 px sets the top to 2070.
            int dialogTop = this.getResources().getDisplayMetrics().heightPixels - UiUtils.dpToPx(this, 90.0f);
            flymeDialog.setTop(dialogTop);
        }
        // Registered before the views are set up, so finishCurrent can close this dialog as soon
        // as it exists.
        currentActivity = this;

        //show download url and qrcode
        qrCodeView = (ImageView) findViewById(R.id.qr_code_download_url);
        titleView = (TextView) findViewById(R.id.app_install_code_title);
        tipsView = (TextView) findViewById(R.id.app_install_code_tips);
        //蓝牙分享应用
        sendBluetoothText = (TextView) findViewById(R.id.send_apk_by_bluetooth_text);
        // In large-font mode the top and bottom padding become 60 px, while the left and right
        // padding stay as they were.
        if(UiUtils.isLargeFontMode(this)){
            sendBluetoothText.setPadding(sendBluetoothText.getPaddingLeft(),60,sendBluetoothText.getPaddingRight(),60);
        }
        sendBluetoothText.setOnClickListener(this);

        initTexts();
        clearActionBarTitle();
        final QRCodeEncoder encoder;
        // Create QRCode and show it
        try {
            // Obtain download url
            String url = "http://downloads.example/datamigration.html";
            // If encoding fails, qrBitmap stays null and the image view keeps whatever the layout
            // gives it.
            encoder = new QRCodeEncoder(960, url);
            qrBitmap = encoder.encode();
        } catch (WriterException e) {
            MigrationLog.logErrorTagged(TAG, "Failed to encode download URL");
        }

        if (qrBitmap != null) {
            qrCodeView.setImageBitmap(qrBitmap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (qrBitmap != null) {
            // recycle frees the pixel memory at once; the field is nulled so nothing draws or
            // recycles it again.
            qrBitmap.recycle();
            qrBitmap = null;
        }
        currentActivity = null;
    }

    /**
     * 关闭二维码界面
     */
    public static void finishCurrent() {
        // Does nothing when no instance is registered. Otherwise it finishes that instance and
        // drops the reference.
        if (currentActivity != null) {
            currentActivity.finish();
            currentActivity = null;
        }

    }
}
