/*
 * A client facade for an app-store service reached through ByteArrayBuffer. Each public request
 * builds a BaseAidlMsg with a numeric action and a JSON data string, then hands it to
 * ByteArrayBuffer.sendMessage, with a reply callback or with none. Listener registrations are
 * wrapped in one DownloadCallback per Listener, kept in listenerCallbacks and recorded in
 * mNeedReSendAction. When the connection drops, a broadcast receiver for the store's launch action
 * is registered; that broadcast triggers a rebind, and onConnected replays the recorded
 * registrations. init must run first, because it stores the application context and installs the
 * connection listener.
 */
package com.meizu.flyme.appcenter.appcentersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meizu.flyme.appcenter.aidl.BaseAidlMsg;
import com.meizu.flyme.appcenter.aidl.ICommonCallback;
import com.meizu.flyme.appcenter.appcentersdk.data.SdkAppItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import version.VersionCodeProvider;

public class AppCenterSdk {
    public static final String TAG = "AppCenterSdk";
    public static final String ACTION_MEIZU_APPCENTER_LAUNCH = "com.meizu.mstore.launch";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    public volatile static AppCenterSdk instance;
    /**
     * Maps each caller's Listener to the single DownloadCallback passed with every message for
     * that listener, so repeated registrations reuse one binder object.
     */
    public final HashMap<Listener, DownloadCallback> listenerCallbacks = new HashMap<>();
    /**
     * Monitor shared only by getAllDownloadTasks and its reply callback, for the wait/notify
     * handshake on the result list.
     */
    public final Object lock = new Object();
    /**
     * Set when the connection drops and cleared after onConnected; hasPendingResendActions
     * requires it, so replays happen only after a disconnect.
     */
    public boolean needResend = false;
    public Context context;
    public volatile boolean connected = false;
    public boolean debugMode = false;
    /**
     * Registration messages with their callbacks, replayed after a reconnect; every access
     * synchronizes on the list itself.
     */
    public final List<Pair<BaseAidlMsg, DownloadCallback>> mNeedReSendAction = new ArrayList<>();
    /**
     * Read when each params string is built, so setInstallType affects only messages built later.
     */
    public int installType = 1;

    public static AppCenterSdk getInstance() {
        if (instance == null) {
            synchronized (AppCenterSdk.class) {
                if (instance == null) {
                    instance = new AppCenterSdk();
                }
            }
        }
        return instance;
    }

    public void batchInstallApps(String pageName, List<SdkAppItem> appList){
        // A null list sends nothing, but an empty list is still sent.
        if(appList==null){
            return;
        }
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 1004;
        JSONObject json = new JSONObject();
        json.put("pageName", pageName);
        // The app list is serialized to a string and stored as a string value, so "apps" arrives
        // double-encoded inside the outer JSON.
        json.put("apps", JSON.toJSONString(appList));
        json.put("sdkVersionCode", VersionCodeProvider.getSdkVersionCode());
        msg.data = json.toString();
        ByteArrayBuffer.getInstance().sendMessage(msg, null);
    }

    public void deleteDownloadTask(List<String> packageNames){
        // Null and empty lists both return early; here the list is put as a JSON array, not as a
        // string.
        if(packageNames==null || packageNames.size()==0){
            return;
        }
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 8;
        JSONObject json = new JSONObject();
        json.put("packageNames", packageNames);
        msg.data = json.toString();
        ByteArrayBuffer.getInstance().sendMessage(msg, null);
    }

    /**
     * Blocks the caller for up to 1000 ms waiting for the reply, so it should not run on a thread
     * that must stay responsive.
     */
    public List<Pair<String, Integer>> getAllDownloadTasks(){
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 10;
        final List<Pair<String, Integer>> result = new ArrayList<>();
        ByteArrayBuffer.getInstance().sendMessage(msg, new ICommonCallback.Stub() {
            @Override
            public void onCallback(BaseAidlMsg msg) throws RemoteException {
                // Each element becomes a pair of its "pkg" and "version" fields, e.g.
                // [{"pkg":"a","version":3}] yields [("a", 3)].
                JSONArray jsonArray = JSON.parseArray(msg.data);
                synchronized(lock){
                    for(int i=0; i<jsonArray.size(); i++){
                        JSONObject task = jsonArray.getJSONObject(i);
                        Pair<String, Integer> data = new Pair<>(task.getString("pkg"), task.getInteger("version"));
                        result.add(data);
                    }
                    // Wakes the waiting caller once the list is filled, under the same monitor it
                    // waits on.
                    lock.notify();
                }
            }
        });
        synchronized (lock) {
            // The wait is skipped when the reply already arrived before this block was entered;
            // otherwise the caller waits, and with no reply in time the result is empty.
            if(result.size()<=0) {
                try {
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Returns a copy, so a late reply that still appends to result cannot change the list
            // the caller holds.
            return new ArrayList<>(result);
        }
    }

    public int getInstallType(){
        return installType;
    }

    public void getRecommendApps(boolean isFromMeizuPhone, String oldImei, String oldSn, int max, long timeout, final RecommendCallback listener){
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 1002;
        JSONObject json = new JSONObject();
        json.put("isFromMeizuPhone", isFromMeizuPhone);
        json.put("oldImei", oldImei);
        json.put("max", max);
        json.put("timeout", timeout);
        json.put("oldSn", oldSn);
        json.put("sdkVersionCode", VersionCodeProvider.getSdkVersionCode());
        msg.data = json.toString();
        ByteArrayBuffer.getInstance().sendMessage(msg, new ICommonCallback.Stub() {
            @Override
            public void onCallback(BaseAidlMsg msg) throws RemoteException {
                // With a null listener the request is still sent and the reply is dropped.
                if(listener!=null){
                    int code = msg.code;
                    // Only code 0 parses data as a SdkAppItem list; any other code passes the raw
                    // data string to onError as the message.
                    if(code==0){
                        List<SdkAppItem> items = JSON.parseArray(msg.data, SdkAppItem.class);
                        listener.onSuccess(items);
                    } else {
                        listener.onError(code, msg.data);
                    }
                }
            }
        });
    }

    public int hasPrivacyAgreed(){
        return ByteArrayBuffer.getInstance().hasPrivacyAgreed();
    }

    public void init(Context context){
        init(context, false);
    }

    public void init(Context context, boolean debugMode) {
        // debugMode is stored before the null check, so it changes even when the call then throws.
        this.debugMode = debugMode;
        if (context == null) {
            throw new IllegalArgumentException("context can not be null!");
        }
        // Re-initializing with the same application context while connected is a no-op; a
        // different context rebinds and replaces the stored one.
        if (this.connected && context.getApplicationContext().equals(this.context)) {
            return;
        }
        this.context = context.getApplicationContext();
        // connected takes the boolean that bindService returns, not a value reported later by the
        // connection listener.
        this.connected = ByteArrayBuffer.getInstance().bindService(this.context, debugMode);
        // 设置AIDL连接回调
        ByteArrayBuffer.getInstance().setConnectionListener(new ByteArrayBuffer.ConnectionListener() {
            @Override
            public void onDisconnected() {
                Log.e(TAG, "onDisConnected: ");
                // needResend must be true before registerLaunchReceiver, so a later launch
                // broadcast can see pending actions and rebind.
                needResend = true;
                registerLaunchReceiver();
            }

            @Override
            public void onConnected() {
                Log.d(TAG, "onConnected: ");
                // Checked before needResend is cleared on the next line, because
                // hasPendingResendActions returns false once the flag is off.
                if (hasPendingResendActions()) {
                    resendPendingActions();
                }
                needResend = false;
                unregisterLaunchReceiver();
            }
        });
    }


    public final void addPendingAction(BaseAidlMsg msg, DownloadCallback callback) {
        synchronized (mNeedReSendAction) {
            mNeedReSendAction.add(new Pair<>(msg, callback));
        }
    }

    public final JSONObject normalizeParams(JSONObject params) {
        // A null map or null key set is returned as is.
        if (params == null) {
            return params;
        }

        Set<String> keySet = params.keySet();
        if (keySet == null) {
            return params;
        }

        for (String key : keySet) {
            Object o = params.get(key);
            if (!(o instanceof String)) {
                // Values are replaced on existing keys only, so iteration is not disturbed; e.g.
                // {"n":3,"b":true} becomes {"n":"3","b":"true"}, and a null value becomes the
                // string "null".
                params.put(key, String.valueOf(o));
            }
        }
        return params;
    }

    public final void registerLaunchReceiver() {
        // Registers at most once, and only while connected is true.
        if (launchReceiverRegistered || !connected) {
            return;
        }
        launchReceiverRegistered = true;
        tryRegisterReceiver(new IntentFilter(ACTION_MEIZU_APPCENTER_LAUNCH));
        Log.d(TAG, "registerAppCenterLaunchReciever: ");
    }

    public final void removePendingAction(BaseAidlMsg msg, DownloadCallback callback) {
        synchronized (mNeedReSendAction) {
            // Scans from the end and removes only the newest matching pair; the callback match
            // uses DownloadCallback.equals, which compares listeners.
            for (int i = mNeedReSendAction.size() - 1; i > -1; i--) {
                Pair<BaseAidlMsg, DownloadCallback> pair = mNeedReSendAction.get(i);
                if (pair.first.equals(msg) && pair.second.equals(callback)) {
                    mNeedReSendAction.remove(i);
                    break;
                }
            }
        }
    }

    private void removePendingAction(int action, DownloadCallback callback) {
        synchronized (mNeedReSendAction) {
            for (int i = mNeedReSendAction.size() - 1; i > -1; i--) {
                Pair<BaseAidlMsg, DownloadCallback> pair = mNeedReSendAction.get(i);
                // Unlike the public overload, this one matches by action code and by callback
                // identity, so the message object itself is not needed.
                if (pair.first.action == action && pair.second == callback) {
                    mNeedReSendAction.remove(i);
                    break;
                }
            }
        }
    }

    public void onDestroy(){
        // unregisterLaunchReceiver runs before context is nulled, because tryUnregisterReceiver
        // does nothing without a context.
        ByteArrayBuffer.getInstance().unbindService();
        unregisterLaunchReceiver();
        listenerCallbacks.clear();
        // Clearing both collections means a later init starts with no listeners and nothing to
        // replay.
        mNeedReSendAction.clear();
        this.connected = false;
        this.context = null;
        Log.e(TAG, "onDestroy :");
    }

    public void onMovedAppReceived(boolean isFromMeizuPhone, List<Pair<String, Integer>> packageInfos){
        if(packageInfos==null || packageInfos.size()==0){
            return;
        }
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 1005;
        JSONObject json = new JSONObject();
        json.put("isFromMeizuPhone", isFromMeizuPhone);
        json.put("packageInfos", packageInfos);
        // The Pair list is serialized together with the flag by JSON.toJSONString.
        msg.data = JSON.toJSONString(json);
        ByteArrayBuffer.getInstance().sendMessage(msg, null);
    }

    public void onRecommendAppExposure(String pageName, List<SdkAppItem> appList){
        if(appList==null){
            return;
        }
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 1003;
        JSONObject json = new JSONObject();
        json.put("pageName", pageName);
        json.put("apps", JSON.toJSONString(appList));
        msg.data = json.toString();
        ByteArrayBuffer.getInstance().sendMessage(msg, null);
    }

    public final void resendPendingActions() {
        synchronized (mNeedReSendAction) {
            // Each replay reuses the original message and callback objects, and the list is kept,
            // so the same registrations replay on every reconnect that follows a disconnect.
            for (Pair<BaseAidlMsg, DownloadCallback> pair : mNeedReSendAction) {
                Log.d(TAG, "sendNeedReSendAction: msg : " + pair.first);
                ByteArrayBuffer.getInstance().sendMessage(pair.first, pair.second);
            }
        }
    }

    public void performDownloadClick(DownloadParams downloadParams, Listener listener) {
        if (downloadParams == null) {
            throw new IllegalArgumentException("downloadParams must not null");
        }
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 1;
        // requestId is added to the params only when it is non-empty, see buildDownloadParams.
        msg.data = buildDownloadParams(downloadParams.packageName, downloadParams.versionCode, downloadParams.requestId);
        msg.sourceApkInfo = downloadParams.sourceApkInfo;
        // On a listener's first use, an action-3 registration built from the same params is
        // recorded for replay; the same action code is what unRegisterListener removes.
        if (listener != null && !this.listenerCallbacks.containsKey(listener)) {
            this.listenerCallbacks.put(listener, new DownloadCallback(listener));
            BaseAidlMsg registerMsg = new BaseAidlMsg();
            registerMsg.action = 3;
            registerMsg.data = buildDownloadParams(downloadParams.packageName, downloadParams.versionCode, downloadParams.requestId);
            addPendingAction(registerMsg, this.listenerCallbacks.get(listener));
        }
        // No entry is ever stored under a null listener by these methods, so a null listener sends
        // the click with a null callback.
        ByteArrayBuffer.getInstance().sendMessage(msg, this.listenerCallbacks.get(listener));
    }

    public void performDownloadClickByAppId(long appId, String sourceApkInfo, Listener listener){
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 8002;
        msg.data = buildAppIdParams(appId);
        msg.sourceApkInfo = sourceApkInfo;
        // Same scheme as performDownloadClick, but keyed by app id; the recorded registration uses
        // action 9001.
        if (listener != null && !this.listenerCallbacks.containsKey(listener)) {
            this.listenerCallbacks.put(listener, new DownloadCallback(listener));
            BaseAidlMsg registerMsg = new BaseAidlMsg();
            registerMsg.action = 9001;
            registerMsg.data = buildAppIdParams(appId);
            addPendingAction(registerMsg, this.listenerCallbacks.get(listener));
        }
        // A listener that is already registered reuses its existing callback, and no second
        // pending action is recorded.
        ByteArrayBuffer.getInstance().sendMessage(msg, this.listenerCallbacks.get(listener));
    }

    public final String buildAppIdParams(long appId){
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        json.put("installType", installType);
        json.put("sdkVersionCode", VersionCodeProvider.getSdkVersionCode());
        return json.toString();
    }

    public final String buildDownloadParams(String packageName, int versionCode, String requestId){
        JSONObject json = new JSONObject();
        json.put("packageName", packageName);
        json.put("versionCode", versionCode);
        // Null and empty requestId are both omitted, e.g. ("a", 3, null) with installType 1 gives
        // packageName "a", versionCode 3, installType 1 and sdkVersionCode.
        if (!TextUtils.isEmpty(requestId)) {
            json.put("requestId", requestId);
        }
        json.put("installType", installType);
        json.put("sdkVersionCode", VersionCodeProvider.getSdkVersionCode());
        return json.toString();
    }

    // 连接断开后是否还有待重发的请求
    public final boolean hasPendingResendActions() {
        // True only after a disconnect (needResend) and while at least one registration is
        // recorded.
        synchronized (mNeedReSendAction) {
            return needResend && mNeedReSendAction != null && mNeedReSendAction.size()>0;
        }
    }

    public final void tryRegisterReceiver(IntentFilter filter) {
        // Exceptions from registerReceiver are logged and swallowed, and nothing happens without a
        // context.
        try {
            if (context != null) {
                context.registerReceiver(launchReceiver, filter);
            }
        } catch (Exception e) {
            Log.e(TAG, "tryRegisterReceiver:" + e.toString());
        }
    }

    public void registerGlobalListener(Listener listener){
        if(listener==null){
            return;
        }
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 5;
        // The action-5 message is recorded only on the listener's first registration;
        // unRegisterGlobalListener removes it by that action code.
        if(!listenerCallbacks.containsKey(listener)){
            this.listenerCallbacks.put(listener, new DownloadCallback(listener));
            addPendingAction(msg, this.listenerCallbacks.get(listener));
        }
        ByteArrayBuffer.getInstance().sendMessage(msg, this.listenerCallbacks.get(listener));
    }

    public void registerListener(String packageName, int versionCode, Listener listener){
        if(listener==null){
            return;
        }
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 3;
        msg.data = buildDownloadParams(packageName, versionCode, null);
        // A listener already in the map is not recorded again, even for a different packageName or
        // versionCode, yet the message is still sent with its existing callback.
        if(!this.listenerCallbacks.containsKey(listener)){
            this.listenerCallbacks.put(listener, new DownloadCallback(listener));
            addPendingAction(msg, this.listenerCallbacks.get(listener));
        }
        ByteArrayBuffer.getInstance().sendMessage(msg, this.listenerCallbacks.get(listener));
    }

    public void requestApi(final String api, final Map<String,String> params, final Listener listener){
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 9;
        JSONObject json = new JSONObject();
        json.put("api", api);
        // params is nested as a JSON object; the reply's code and data go to the listener
        // unchanged, without the unwrapping that DownloadCallback does.
        json.put("params", params);
        msg.data = json.toJSONString();
        ByteArrayBuffer.getInstance().sendMessage(msg, new ICommonCallback.Stub() {
            @Override
            public void onCallback(BaseAidlMsg msg) throws RemoteException {
                if(listener!=null){
                    listener.onCallback(msg.code, msg.data);
                }
            }
        });
    }

    public final void tryUnregisterReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException on
        // Android; it is caught and logged here.
        try {
            if (context != null) {
                context.unregisterReceiver(launchReceiver);
            }
        } catch (Exception e) {
            Log.e(TAG, "tryUnRegisterReceiver" + e.toString());
        }

    }

    public void setInstallType(int type){
        this.installType = type;
    }

    public void statistics(String actionName, String pageName, JSONObject properties){
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 7;
        JSONObject json = new JSONObject();
        json.put("actionName", actionName);
        json.put("pageName", pageName);
        // Properties are made all-string by normalizeParams and then embedded as a string, so they
        // arrive double-encoded.
        json.put("properties", JSON.toJSONString(normalizeParams(properties)));
        msg.data = JSON.toJSONString(json);
        ByteArrayBuffer.getInstance().sendMessage(msg, null);
    }

    public final void unregisterLaunchReceiver() {
        // Guarded by the flag, so repeated disconnect, connect or destroy calls unregister at most
        // once.
        if (!launchReceiverRegistered) {
            return;
        }
        launchReceiverRegistered = false;
        tryUnregisterReceiver();
        Log.d(TAG, "unregisterAppCenterLauncherReciever: ");
    }

    /**
     * Tracks whether launchReceiver is registered, so registerLaunchReceiver and
     * unregisterLaunchReceiver stay paired.
     */
    public boolean launchReceiverRegistered = false;
    public BroadcastReceiver launchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts once onDestroy has cleared connected.
            if (!connected) {
                return;
            }
            String action = intent.getAction();
            if (ACTION_MEIZU_APPCENTER_LAUNCH.equals(action)) {
                if (hasPendingResendActions()) {
                    Log.d(TAG, "onReceive: action = " + ACTION_MEIZU_APPCENTER_LAUNCH);
                    // Rebinds with the stored application context and the debugMode from the last
                    // init; onConnected then replays the pending actions.
                    if (hasPendingResendActions() && AppCenterSdk.this.context != null) {
                        Log.d(TAG, "onReceive: start rebind aidl service");
                        // 应用中心启动后重新绑定服务
                        ByteArrayBuffer.getInstance().bindService(AppCenterSdk.this.context, debugMode);
                    }
                }
            }
        }
    };

    public void unRegisterGlobalListener(Listener listener){
        if(listener==null){
            return;
        }
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 6;
        if(!this.listenerCallbacks.containsKey(listener)){
            return;
        }
        // The callback is fetched before the map entry is removed, so the unregister message goes
        // out with the same binder object used to register.
        DownloadCallback downloadCallback = this.listenerCallbacks.get(listener);
        ByteArrayBuffer.getInstance().sendMessage(msg, downloadCallback);
        // reset clears the listener, so replies that arrive after unregistering are no longer
        // delivered to it.
        downloadCallback.reset();
        removePendingAction(5, downloadCallback);
        this.listenerCallbacks.remove(listener);
    }

    public void unRegisterListener(String packageName, int versionCode, Listener listener){
        if(listener==null){
            return;
        }
        BaseAidlMsg msg = new BaseAidlMsg();
        msg.action = 4;
        msg.data = buildDownloadParams(packageName, versionCode, null);
        if(!this.listenerCallbacks.containsKey(listener)){
            return;
        }
        ByteArrayBuffer.getInstance().sendMessage(msg, this.listenerCallbacks.get(listener));
        DownloadCallback downloadCallback = this.listenerCallbacks.get(listener);
        // After reset the callback hashes to 0 and equals any other reset callback, which
        // removePendingAction(int, ...) avoids by matching identity.
        downloadCallback.reset();
        removePendingAction(3, downloadCallback);
        this.listenerCallbacks.remove(listener);
    }

    public static class DownloadCallback extends ICommonCallback.Stub {
        /**
         * Guards mListener, so reset cannot clear it while callback is delivering to it.
         */
        private Object lock = new Object();
        public Listener mListener;

        public DownloadCallback(Listener listener) {
            mListener = listener;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DownloadCallback that = (DownloadCallback) o;
            synchronized (lock) {
                if (mListener != null) {
                    return mListener.equals(that.mListener);
                } else if (that.mListener != null) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            synchronized (lock) {
                return mListener != null ? mListener.hashCode() : 0;
            }
        }

        @Override
        public void onCallback(BaseAidlMsg msg) throws RemoteException {
            // msg.code is the outer status; a success reply carrying action 9001, the code used by
            // performDownloadClickByAppId's registration, returns below without reaching the
            // listener.
            int code = msg.code;
            // 成功且 action 大于 9000 的回调不处理
            if (code == 0 && msg.action > 9000) {
                return;
            }
            if (code == 0) {
                // On success the listener's code is the inner "code" field, which is removed along
                // with "mstore_data", e.g. {"code":2,"x":1,"mstore_data":{}} becomes callback(2,
                // "{\"x\":1}").
                JSONObject object = JSON.parseObject(msg.data);
                int realStatusCode = object.getIntValue("code");
                object.remove("code");
                if (object.containsKey("mstore_data")) {
                    object.remove("mstore_data");
                }
                callback(realStatusCode, object.toString());
            } else {
                // On failure the outer code and the raw data string are passed through unchanged.
                callback(code, msg.data);
            }

        }

        private void callback(int code, String msg) {
            synchronized (lock) {
                // Runs under the lock, so a concurrent reset waits until this delivery finishes,
                // and after a reset nothing is delivered.
                if (mListener != null) {
                    mListener.onCallback(code, msg);
                }
            }
        }

        public void reset() {
            synchronized (lock) {
                mListener = null;
            }
        }
    }

    public interface Listener {
        void onCallback(int code, String message);
    }

    public interface RecommendCallback {
        void onSuccess(List<SdkAppItem> appList);
        void onError(int code, String message);
    }

    public static class DownloadParams {
        public String packageName;
        public int versionCode;
        public String requestId;
        public String sourceApkInfo;

        public DownloadParams(String packageName, int versionCode) {
            this.packageName = packageName;
            this.versionCode = versionCode;
        }

        /**
         * Returns this, so calls can be chained after the constructor; sourceApkInfo has no such
         * method and is set on the field directly.
         */
        public DownloadParams withRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }
    }

}
