/*
 * Shows a setup screen with a QR code for downloading the app, a tips text with tappable links,
 * and a next button that makes this device the receiver. onCreate resets the shared
 * MigrationSession and marks it active, and reports the screen and the boot type to
 * MigrationUsageStats. It then initializes analytics and starts DataMigrationService on an RxJava
 * io thread. The static currentActivity lets finishCurrent close the screen from elsewhere, and
 * onDestroy recycles the QR bitmap.
 */
package com.meizu.datamigration.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.DataMigrationService;
import com.meizu.datamigration.util.MigrationLog;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

import app.migration.session.MigrationSession;
import app.migration.session.MigrationUsageStats;

import app.action.QRCodeEncoder;

import app.action.ui.MigrationBaseActivity;

import com.google.zxing.WriterException;

public class BootUpInstallActivity extends MigrationBaseActivity {

    private static final String TAG = "BootUpInstallActivity";

    public ImageView qrCodeView;

    public Bitmap qrBitmap;

    /**
     * Kept from startMigrationService; nothing in this class stops the service with it.
     */
    public Intent serviceIntent;
    public Button nextButton = null;

    public TextView tipsView;
    public static AppCompatActivity currentActivity = null;
    /**
     * First fetched with the activity in onCreate, then replaced in loadBootType by the instance
     * fetched with the application context.
     */
    public MigrationUsageStats migrationHelper;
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
    /**
     * Runs on an io thread. Analytics are initialized before the service starts, so they are set
     * up by the time the service runs.
     */
    public final void startMigrationService(){
        MigrationUsageStats.initAnalytics(this.getApplication());
        serviceIntent = new Intent(this, DataMigrationService.class);
        startService(serviceIntent);
    }
    public final void loadBootType() {
        migrationHelper = MigrationUsageStats.getInstance(this.getApplicationContext());
        // With no boot_type extra this screen reports 2, where DataMigrationActivity reports 0.
        int bootType = getIntent().getIntExtra("boot_type", 2);
        migrationHelper.reportBoot(bootType);
        MigrationLog.logDebugTagged(TAG, "bootType : " + bootType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;

        migrationHelper = MigrationUsageStats.getInstance(this);
        // setup view
        setContentView(R.layout.bootup_app_install_tip);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(null);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        nextButton = (Button) findViewById(R.id.setup_navigation_button);

        //show download url and qrcode
        qrCodeView = (ImageView) findViewById(R.id.qr_code_download_url);
        tipsView = (TextView) findViewById(R.id.app_install_code_tips);
        nextButton.setText(R.string.migration_next_step);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen first, then sets role 1 (the role
                // DataMigrationActivity.startReceiver also sets) before opening the receiver
                // screen by its action.
                finishCurrent();
                MigrationSession.getInstance(BootUpInstallActivity.this).setRole(1);
                Intent intent = new Intent("com.meizu.datamigration.action.DATA_RECEIVER_ACTIVITY");
                BootUpInstallActivity.this.startActivity(intent);
            }
        });

        // The movement method makes links inside the tips string respond to taps.
        tipsView.setText(getString(R.string.migration_install_app_code_sender_tips));
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());

        final QRCodeEncoder encoder;
        // Create QRCode and show it
        try {
            // Obtain download url
            String url = "http://downloads.example/datamigration.html";
            encoder = new QRCodeEncoder(960, url);
            // If encoding throws, qrBitmap stays null and the image view is left as the layout
            // defines it.
            qrBitmap = encoder.encode();
        } catch (WriterException e) {
            MigrationLog.logErrorTagged(TAG, "Failed to encode download URL");
        }

        if (qrBitmap != null) {
            qrCodeView.setImageBitmap(qrBitmap);
        }
        MigrationSession session = MigrationSession.getInstance(this);
        // reset runs first, then the session is marked active, so this screen starts from a fresh,
        // active session.
        session.reset();
        session.setSessionActive(true);
        migrationHelper.reportStartActivity("BootUpInstallActivity");

        // Runs on the main thread before the background start, so the boot report goes out before
        // the service is launched.
        loadBootType();
        io.reactivex.Single.create(new io.reactivex.SingleOnSubscribe<Object>() {
            @Override
            public void subscribe(io.reactivex.SingleEmitter<Object> e) {
                startMigrationService();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (qrBitmap != null) {
            // recycle frees the pixel memory; the field is nulled so it is not drawn or recycled
            // twice.
            qrBitmap.recycle();
            qrBitmap = null;
        }
        currentActivity = null;
    }
}
