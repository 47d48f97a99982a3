/*
 * Bound service that brings up a WPA2 hotspot with a caller-supplied SSID and key, and reports
 * progress through local broadcasts. A client binds through LocalBinder, calls setSsidAndKey, then
 * calls registerReceiver. That call turns off an enabled hotspot, starts one that is off, and arms
 * a 60-second watchdog. apState (1 stopped, 2 starting, 3 started) is shared by startAp,
 * ApStateReceiver and the watchdog. startAp runs only from 1. The receiver moves 2 to 3 on enable,
 * falls back to 1 on disable, and restarts the hotspot when it goes down while apState is 1. The
 * band is chosen by shouldUse5GHz in onCreate and can be changed later through changeApChannel.
 */
package com.meizu.datamigration.share.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.migration.session.MigrationSession;

import app.wlan.WlanProtocol;

import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.ReceiverUtil;
import com.meizu.datamigration.util.ReflectUtil;
import com.meizu.datamigration.util.WifiApHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;

/**
 * Handles the wifi-ap create steps.
 */

public class WlanApService extends Service {

    private static final String TAG = "WlanApService";
    // 1: stopped, 2: starting, 3: started
    public volatile int apState;
    /**
     * The initial true is overwritten by shouldUse5GHz in onCreate.
     */
    public boolean use5GHz = true;   // decide use  5Ghz or 2.4Ghz frequency,
    public ApStateReceiver stateReceiver = new ApStateReceiver();
    /**
     * Guards against double registration, and against unregistering a receiver that was never
     * registered, which makes unregisterReceiver throw IllegalArgumentException.
     */
    public volatile boolean receiverRegistered = false;    // record is stateReceiver registered
    public WifiManager wifiManager;
    public WifiApHelper apManager;
    public String ssid;
    public String sharedKey;
    public WifiConfiguration wifiConfig;
    /**
     * The first registerReceiver clears this flag, so repeated calls don't arm a second watchdog.
     */
    public boolean monitorPending = true;
    /**
     * Captured in stateMonitor.onSubscribe so that disposeMonitor can cancel the pending watchdog
     * tick.
     */
    public Disposable monitorDisposable;

    /**
     * Watchdog observer. Its single onNext arrives 60 seconds after registerReceiver armed it. If
     * the hotspot is then still starting or started, it reports state 2 and resets apState to
     * stopped. Reaching state 3 through the receiver disposes the watchdog first, so in that path
     * it never fires.
     */
    public Observer stateMonitor = new Observer() {

        @Override
        public void onSubscribe(Disposable disposable) {
            MigrationLog.logDebugTagged(TAG, " onSubscribe ");
            monitorDisposable = disposable;
        }

        @Override
        public void onNext(Object o) {
            MigrationLog.logDebugTagged(TAG, "mMonitor onNext mApState " + apState);
            if (apState == 2 || apState == 3) {
                notifyState(2);
                apState = 1;
            }
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
            MigrationLog.logDebugTagged(TAG, " mMonitor onComplete");
        }
    };

    /**
     * apState is forced to 1 so startAp's guard lets it run. If the AP is already enabled it is
     * only switched off here, and startAp is not called in that branch: ApStateReceiver calls it
     * once the AP reports disabled.
     */
    public void changeApChannel(boolean use_new_channel) {
        MigrationLog.logDebugTagged(TAG, "changeApChannel use5GHz " + use_new_channel);
        // The watchdog is cancelled so it cannot report expiry in the middle of the switch. It is
        // not re-armed, because monitorPending is already false after the first registerReceiver.
        disposeMonitor();
        use5GHz = use_new_channel;
        apState = 1;
        if (apManager.getApState() == WifiApHelper.STATE_ENABLED) {
            apManager.setSoftApEnabled(null, false);
        } else {
            startAp();
        }
    }

    public final void disposeMonitor() {
        if (monitorDisposable != null && !monitorDisposable.isDisposed()) {
            MigrationLog.logDebugTagged(TAG, " disposeMonitor ");
            monitorDisposable.dispose();
            monitorDisposable = null;
        }
    }

    public class LocalBinder extends Binder {

        public WlanApService getService() {
            // Return this instance so clients can call public methods
            return WlanApService.this;
        }
    }

    /**
     * Reads the hidden WifiConfiguration.KeyMgmt.WPA2_PSK constant by reflection. If reflection
     * throws (including a ClassCastException for a non-Integer value) or returns null, the method
     * returns 4.
     */
    public final int getWpa2KeyMgmt() {
        Integer keyMgmt;
        try {
            keyMgmt = (Integer) ReflectUtil.getStaticField("android.net.wifi.WifiConfiguration$KeyMgmt", "WPA2_PSK");
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "Failed to reflect WPA2_PSK");
            keyMgmt = null;
        }
        if (keyMgmt != null) {
            return keyMgmt;
        }
        // fallback when the field can't be reflected
        return 4;
    }

    /**
     * if current Time - initTime > 3mins return true
     *
     */
    public final boolean shouldUse5GHz() {
        SharedPreferences wlanDetailFile = getSharedPreferences(
                "wlan_ap_file", Context.MODE_PRIVATE);
        // When no time is stored, this returns true and stores now. Otherwise the stored time is
        // refreshed only when the gap exceeds 180 s. For example, a value stored 100 s ago gives
        // false and stays unchanged; one stored 200 s ago gives true and is reset to now. Math.abs
        // makes a stored time more than 3 minutes in the future also give true.
        boolean result5GHz = false;
        if (wlanDetailFile.contains("key_create_service_time")) {
            long initTime = wlanDetailFile.getLong("key_create_service_time", 0);
            long now = System.currentTimeMillis();
            long interval = Math.abs(now - initTime);
            MigrationLog.logDebugTagged(TAG, " isUse5GHz intervalTime " + interval);
            if ((interval) > 180 * 1000) {
                // 3 mins use 5G
                SharedPreferences.Editor editor = wlanDetailFile.edit();
                editor.putLong("key_create_service_time", now);
                // commit writes synchronously, so the next call sees the new timestamp.
                editor.commit();
                result5GHz = true;
            } else {
                result5GHz = false;
            }
        } else {
            SharedPreferences.Editor editor = wlanDetailFile.edit();
            editor.putLong("key_create_service_time", System.currentTimeMillis());
            editor.commit();
            result5GHz = true;
        }
        MigrationLog.logDebugTagged(TAG, " result5GHz " + result5GHz);
        return result5GHz;
    }

    public void setSsidAndKey(String ssid, String sharedKey) {
        this.ssid = ssid;
        this.sharedKey = sharedKey;
    }

    public void registerReceiver() {

        if (receiverRegistered) {
            MigrationLog.logDebugTagged(TAG, " already be registered");
            return;
        }
        MigrationLog.logDebugTagged(TAG, " registerReceiver");
        MigrationSession session = MigrationSession.getInstance(this);
        int role = session.getRole();
        IntentFilter filter = new IntentFilter();
        // For role 0 the filter carries only connectivity and Wi-Fi state actions. ApStateReceiver
        // returns from these without acting, because it handles only ACTION_AP_STATE_CHANGED.
        if (role == 0) {
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        } else {
            filter.addAction(WifiApHelper.ACTION_AP_STATE_CHANGED);
        }

        // The receiver is registered before the hotspot is touched, so it catches the disable
        // event that follows. With apState at 1, that event makes the receiver call startAp.
        ReceiverUtil.registerReceiver(this, stateReceiver, filter);
        receiverRegistered = true;
        if (apManager.getApState() == WifiApHelper.STATE_ENABLED
        ) {
            apManager.setSoftApEnabled(null, false);
        }
        // A hotspot that is off is started with the SSID and key made from the code.
        if (apManager.getApState() == WifiApHelper.STATE_DISABLED) {
            startAp();
        }
        // Right after a disable request the hotspot may still be disabling, so neither earlier
        // check matched. An enabling hotspot gets a retry one second later. Observable.empty emits
        // only onComplete, which delay postpones. startAp's apState guard makes the retry a no-op
        // if a start is already under way.
        if (apManager.getApState() == WifiApHelper.STATE_ENABLING
        ) {
            Observable.empty().delay(1L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(Object o) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {
                            MigrationLog.logDebugTagged(TAG, "registerReceiver startAp");
                            startAp();
                        }
                    });
        }
        /*
         * if one of ap create step goes wrong and callback never trigger,
         * after 60 seconds we will notify other process that ap already closed
         */
        if (monitorPending) {
            monitorPending = false;
            // Emits a single 1 on a computation thread after 60 seconds, into stateMonitor.
            Observable.just(1).delay(60L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .subscribe(stateMonitor);

        }
    }

    public class ApStateReceiver extends BroadcastReceiver {

        public ApStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MigrationLog.logDebugTagged(TAG, " action is " + action);
            if (action == null) {
                return;
            }
            if (WifiApHelper.ACTION_AP_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(WifiApHelper.EXTRA_AP_STATE, -1);
                MigrationLog.logDebugTagged(TAG, " state " + state + " mApState " + apState + " mUseFrq5GHz " + use5GHz);
                // A missing extra (-1) or an unknown state is reported as 4, and the service falls
                // back to stopped.
                if (state == -1 || state == WifiApHelper.STATE_UNKNOWN
                ) {
                    notifyState(4);
                    if (apState != 1) {
                        apState = 1;
                    }
                    return;
                }
                if (state == WifiApHelper.STATE_ENABLED
                ) {
                    // The hotspot came up while the service considers it stopped, for example
                    // after changeApChannel reset apState. It is switched off, and the DISABLED
                    // branch then restarts it with the current SSID, key and band.
                    if (apState == 1) {
                        apManager.setSoftApEnabled(null, false);
                    } else if (apState == 2) {
                        // The expected enable finished: mark it started, report 3 and cancel the
                        // watchdog.
                        apState = 3;
                        notifyState(3);
                        disposeMonitor();
                    }
                } else if (state == WifiApHelper.STATE_DISABLED
                ) {
                    if (apState == 1) {
                        // startAp is synchronized and calls system services, so it runs on a
                        // computation thread instead of the thread that delivered the broadcast.
                        Observable.just(1).subscribeOn(Schedulers.computation())
                                .subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer value) throws Exception {
                                        startAp();
                                    }
                                });
                        return;
                    } else if (apState == 2) {
                        MigrationLog.logDebugTagged(TAG, "notify NETWORK_VIEW_MODE_EXPIRED");
                        notifyState(2);
                        apState = 1;
                    }
                    // This is a separate check rather than an else branch. It matches only when
                    // the hotspot had reached started, and then reports a close (5).
                    if (apState == 3) {
                        apState = 1;
                        MigrationLog.logDebugTagged(TAG, "notify LOCAL_ACTION_NETWORK_SOFTAP_CLOSED");
                        notifyState(5);
                    }
                }
            }

        }
    }


    /**
     * use local broadcast send ap state and has no permission
     */
    public final void notifyState(int state) {
        // Receivers read the state from an extra whose key equals the action string. This class
        // sends the values 2, 3, 4 and 5.
        Intent intent = new Intent("local_action_wlan_ap");
        intent.putExtra("local_action_wlan_ap", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder, and every one of them hands back this same service
        // instance.
        return new LocalBinder();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        MigrationLog.logDebugTagged(TAG, "onCreate");
        // Starting at 1 lets the first startAp pass its guard. The band is decided once per
        // service creation.
        apState = 1;
        use5GHz = shouldUse5GHz();
        apManager = WifiApHelper.getInstance(this);
        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MigrationLog.logDebugTagged(TAG, "onDestroy");
        // Unregistering keeps the receiver from leaking, and disposing stops the watchdog from
        // broadcasting after destruction. The hotspot itself is left in whatever state it is in.
        unregisterStateReceiver();
        disposeMonitor();
    }

    public final boolean switchWifi(boolean enable) {
        // Returns true without calling WifiManager when Wi-Fi is already in the requested state;
        // ENABLING counts as on and DISABLING as off. Otherwise it returns setWifiEnabled's
        // result. For example, enable=false with Wi-Fi ENABLED calls setWifiEnabled(false).
        int wifiState = wifiManager.getWifiState();
        if (!enable && !(wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING)) {
            // wlan turn off
            return true;
        }
        if (enable && (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING)) {
            // wlan turn on
            return true;
        }
        return wifiManager.setWifiEnabled(enable);

    }

    public void resumeAp() {
        // Acts only when the hotspot is fully disabled. startAp's own checks on the credentials
        // and apState still apply.
        if (apManager.getApState() == WifiApHelper.STATE_DISABLED) {
            startAp();
        }
    }

    /**
     * Synchronized because it is called from binder clients, computation threads and the receiver.
     * It returns silently until setSsidAndKey has supplied both values, or while a start or a
     * running hotspot is recorded.
     */
    public final synchronized void startAp() {
        if (ssid == null || sharedKey == null) {
            MigrationLog.logDebugTagged(TAG, " mSSID " + ssid + " mSharedKey " + sharedKey);
            return;
        }
        if (apState != 1) {
            return;
        }
        MigrationLog.logDebugTagged(TAG, " startAp " + apState + " useFrg5Hz " + use5GHz + " mSSID " + ssid);
        // If Wi-Fi cannot be switched off, nothing happens and apState stays 1, so a later call
        // can retry.
        if (switchWifi(false)) {
            // apState moves to starting before the enable request, so the receiver treats the
            // ENABLED event as expected rather than turning the hotspot off.
            apState = 2;
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            wifiConfig = wifiConfiguration;
            wifiConfiguration.SSID = ssid;
            wifiConfiguration.allowedKeyManagement.set(getWpa2KeyMgmt());
            wifiConfiguration.preSharedKey = sharedKey;
            // On dual-band devices the band goes in the apBand field; on others, BandMode and
            // apChannel are set, with 149 being a 5 GHz channel. On the 2.4 GHz path, only
            // dual-band devices get a field written. All of these fields are written by
            // reflection.
            if (use5GHz) {
                if (DeviceUtil.isDualBandDevice()) {
                    MigrationLog.logDebugTagged(TAG, " useFrg5Hz set apBand = 1");
                    ReflectUtil.setIntField(wifiConfiguration, "apBand", 1);
                } else {
                    MigrationLog.logDebugTagged(TAG, " useFrg5Hz set BandMode = 1 , apChannel = 149");
                    ReflectUtil.setIntField(wifiConfiguration, "BandMode", 1);
                    ReflectUtil.setIntField(wifiConfiguration, "apChannel", 149);
                }

            } else {
                if (DeviceUtil.isDualBandDevice()) {
                    MigrationLog.logDebugTagged(TAG, " useFrg5Hz set apBand = 0");
                    ReflectUtil.setIntField(wifiConfiguration, "apBand", 0);
                }
            }

            apManager.setSoftApEnabled(wifiConfiguration, true);

            WlanProtocol.getInstance(this).setEnteredFromBootUp(use5GHz);
        }
    }

    public final void unregisterStateReceiver() {
        // The flag check skips unregisterReceiver for a receiver that is not registered, which
        // would otherwise throw.
        if (receiverRegistered) {
            unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it; clients reach it by binding.
        return Service.START_NOT_STICKY;
    }

}
