/*
 * Connects action calls from a web page to AppCenterSdk. doAction sends an action name and its
 * JSON arguments to one of several handlers: download, listener registration, deep-link opening,
 * detail-and-download, and statistics. It returns "true" or "false" as a string. Each tracked
 * package gets a request id in requestIds, which ties together the exposure, click, download,
 * install and open events uploaded through ValdeRiaUploader and sdk.statistics. CallbackListener
 * instances kept in packageListeners wrap SDK callbacks as JSON for a page callback, and
 * DownloadStatsListener instances kept in listenerMap turn status codes into install tracking
 * uploads. onDestroy is meant to be the last call: it unregisters the listeners in both maps,
 * empties them, and nulls the handler and context.
 */
package com.meizu.flyme.appcenter.appcentersdk.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meizu.flyme.appcenter.appcentersdk.AppCenterSdk;
import com.meizu.flyme.appcenter.appcentersdk.ByteArrayBuffer;
import com.meizu.flyme.appcenter.appcentersdk.AppIconLoader;
import com.meizu.flyme.appcenter.appcentersdk.HeapBuffer;
import app.valderia.AdTrackParams;
import app.valderia.ValdeRiaUploader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppCenterSdkH5 {
    private static final String TAG = "AppCenterSdkH5";
    /**
     * Static, so it is shared by every instance in the process and filled only by
     * reportInstallOnce. onDestroy does not clear it, so once a package is reported, no later
     * instance in the same process reports it again.
     */
    public static final Set<String> mCachedOpen = new HashSet<>();
    public final String packageName;
    /**
     * Keyed by (callback, package). Global listeners use "" as the package, and onDestroy relies
     * on that to choose unRegisterGlobalListener over unRegisterListener. doAction reads and
     * writes this map inside synchronized blocks on it.
     */
    public final HashMap<Pair<String/*callback*/, String /*pkg*/>, AppCenterSdk.Listener> packageListeners = new HashMap<>();
    /**
     * The key is a plain string concatenation, so nulls become the text "null": ("com.x", null,
     * "abc") gives "com.xnullabc".
     */
    public final HashMap<String/*pkg + sourceInfo + q*/, AppCenterSdk.Listener> listenerMap = new HashMap<>();
    /**
     * Holds one id per package. getRequestId reuses it, while an exposure statistic replaces it
     * through createOrGetRequestId(pkg, true).
     */
    public final HashMap<String/*pkg*/, String/*requestId*/> requestIds = new HashMap<>();

    public AppCenterSdk sdk = AppCenterSdk.getInstance();
    public Context context;
    /**
     * Runs SDK listener registration and most sdk.statistics calls off the calling thread.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so posted work runs on the UI thread. onDestroy sets it to null,
     * and CallbackListener checks for null before posting.
     */
    public Handler mainHandler;

    public AppCenterSdkH5(Activity activity, JsBridge bridge) {
        if (activity == null) {
            throw new IllegalArgumentException(TAG + ": argument context can not be null");
        }
        // The shared SDK is initialised with the activity before the host package name and the
        // handler are taken from it.
        sdk.init(activity);
        this.context = activity;
        packageName = context.getPackageName();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns String.valueOf(result). An action that matches no case leaves result TRUE, so the
     * caller gets "true".
     */
    public String doAction(String action, String args) {
        Log.d(TAG, "doAction: action = " + action + " args = " + args);
        Boolean result = Boolean.TRUE;
        switch (action) {
            case "perform_download_click": {
                JSONObject parseObject;
                try {
                    // Malformed JSON makes this case return "false" before any state changes.
                    parseObject = JSON.parseObject(args);
                } catch (Exception e) {
                    Log.e(TAG, "doAction Fail : action :" + action + " | args = " + args);
                    result = Boolean.FALSE;
                    break;
                }
                String sourceInfo = parseObject.getString("sourceInfo");
                // A non-empty sourceInfo replaces the value held by ByteArrayBuffer. An empty one
                // keeps the earlier value.
                if (!TextUtils.isEmpty(sourceInfo)) {
                    ByteArrayBuffer.getInstance().setSourceInfo(sourceInfo);
                }
                String pkg = parseObject.getString("packageName");
                if (!TextUtils.isEmpty(pkg)) {
                    // getIntValue gives 0 when versionCode is missing. The request id is the one
                    // already stored for the package, or a new one if none exists.
                    AppCenterSdk.DownloadParams downloadParams = new AppCenterSdk.DownloadParams(pkg, parseObject.getIntValue("versionCode"))
                            .withRequestId(getRequestId(pkg));
                    // The listener is reused for the same package, source and query, so repeated
                    // clicks share one DownloadStatsListener and its lastCode check.
                    sdk.performDownloadClick(downloadParams, getOrCreateListener(pkg, sourceInfo, parseObject.getString("q")));
                } else {
                    result = Boolean.FALSE;
                    Log.e(TAG, "doAction: ACTION_PERFORM_DOWNLOAD_CLICK but args is illegal!");
                }
                break;
            }
            case "register_global_listener": {
                // When isAvailable is false, the case breaks with result still TRUE, so the caller
                // receives "true" even though nothing was registered.
                if (!ByteArrayBuffer.getInstance().isAvailable()) break;
                // For the global listener, args is the callback name itself, not JSON.
                if (!TextUtils.isEmpty(args)) {
                    synchronized (packageListeners) {
                        Pair<String, String> pair = Pair.create(args, "");
                        // The entry goes into the map under the lock before the asynchronous
                        // registration runs. A second request with the same callback is therefore
                        // rejected even if the first registration has not happened yet.
                        if (!packageListeners.containsKey(pair)) {
                            CallbackListener listener = new CallbackListener(args, null);
                            packageListeners.put(pair, listener);
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    sdk.registerGlobalListener(listener);

                                }
                            });
                        } else {
                            Log.w(TAG, "doAction: has already register global listener");
                        }
                    }
                } else {
                    Log.e(TAG, "doAction: callback is null when register all package listener");
                    result = Boolean.FALSE;
                }
                break;
            }
            case "register_package_listener": {
                if (!ByteArrayBuffer.getInstance().isAvailable()) break;
                JSONObject argsJson;
                try {
                    argsJson = JSON.parseObject(args);
                } catch (Exception e) {
                    Log.e(TAG, "doAction Fail : action :" + action + " | args = " + args);
                    result = Boolean.FALSE;
                    break;
                }
                // This local shadows the field: it is the target app's package, not the host's.
                final String packageName = argsJson.getString("packageName");
                final String callback = argsJson.getString("callback");
                final int versionCode = argsJson.getIntValue("versionCode");
                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(callback)) {
                    synchronized (packageListeners) {
                        // The pair order is (callback, package), which matches onDestroy reading
                        // .second as the package.
                        Pair<String, String> pair = Pair.create(callback, packageName);
                        if (!packageListeners.containsKey(pair)) {
                            final CallbackListener listener = new CallbackListener(callback, packageName);
                            packageListeners.put(pair, listener);
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    sdk.registerListener(packageName, versionCode, listener);
                                }
                            });
                            // If the app is already installed, the listener gets code 21 with
                            // {"packageName": ...} at once, without waiting for an SDK callback.
                            if (HeapBuffer.isInstalled(context, packageName)) {
                                JSONObject data = new JSONObject();
                                data.put("packageName", packageName);
                                listener.onCallback(21, data.toJSONString());
                            }
                        } else {
                            Log.w(TAG, "doAction: has already register package listener : " + packageName + "_" + callback);
                        }
                    }
                } else {
                    result = Boolean.FALSE;
                    Log.e(TAG, "doAction: packageName or callback is null when register download package listener");
                }

                break;
            }
            case "open_deeplink":
                result = openDeeplink(args);
                break;
            case "goto_detail_and_download": {
                JSONObject argsJson;
                try {
                    argsJson = JSON.parseObject(args);
                } catch (Exception e) {
                    Log.e(TAG, "doAction Fail : action :" + action + " | args = " + args);
                    result = Boolean.FALSE;
                    break;
                }
                // The source info is stored before the availability check below, so it is updated
                // even when the case then exits early.
                String sourceInfo = argsJson.getString("sourceInfo");
                if (!TextUtils.isEmpty(sourceInfo)) {
                    ByteArrayBuffer.getInstance().setSourceInfo(sourceInfo);
                }
                String pkg = argsJson.getString("packageName");
                int versionCode = argsJson.getIntValue("versionCode");
                // appid is read as a long for the detail URL. reportOpen later takes the same
                // field as a string.
                long appid = argsJson.getLongValue("appid");
                String query = argsJson.getString("q");
                if (!ByteArrayBuffer.getInstance().isAvailable()) break;
                if (!TextUtils.isEmpty(pkg)) {
                    // If the app is not installed, a download starts and the detail page opens. If
                    // it is installed, the app is launched and an open event is reported.
                    if (!HeapBuffer.isInstalled(context, pkg)) {
                        AppCenterSdk.DownloadParams downloadParams = new AppCenterSdk.DownloadParams(pkg, versionCode)
                                .withRequestId(getRequestId(pkg));
                        sdk.performDownloadClick(downloadParams, getOrCreateListener(pkg, sourceInfo, query));
                        String detailUrl = AppIconLoader.buildDetailUrl(pkg, appid, packageName, ByteArrayBuffer.getInstance().getSourceInfo());
                        if (!TextUtils.isEmpty(query)) {
                            // The query is encoded before it is appended.
                            detailUrl = detailUrl + "&q=" + Uri.encode(query);
                        }
                        // The boolean from openDeeplink is not used, so this branch leaves result
                        // TRUE even when the page does not open.
                        openDeeplink(detailUrl);
                    } else {
                        if (HeapBuffer.launchApp(context, pkg)) {
                            // The open event is only reported when the launch succeeds. A failed
                            // launch turns the result into "false".
                            reportOpen(pkg, argsJson.getString("appid"), sourceInfo, query);
                        } else {
                            result = Boolean.FALSE;
                            Log.e(TAG, "doAction: launch app fail : packageName = " + pkg);
                        }
                    }
                } else {
                    result = Boolean.FALSE;
                    Log.e(TAG, "doAction: ACTION_PERFORM_DOWNLOAD_CLICK but args is illegal!");
                }
                break;
            }
            case "statistics":
                result = handleStatistics(args);
                break;
        }
        return String.valueOf(result);
    }

    /**
     * Removes the four hyphens from a 36-character UUID. For example,
     * "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000" (32
     * characters).
     */
    public String getUUID() {
        String s = UUID.randomUUID().toString();
        return s.substring(0, 8) + s.substring(9, 13) + s.substring(14, 18) + s.substring(19, 23) + s.substring(24);
    }

    public final boolean isValidDeeplink(String uriStr) {
        Uri uri = Uri.parse(uriStr);
        if (!"mstore".equals(uri.getScheme())) {
            return false;
        }
        if (uriStr.startsWith("mstore://tag_list")
                || uriStr.startsWith("mstore://category")) {
            return !TextUtils.isEmpty(uri.getQueryParameter("url"));
        }
        return true;
    }

    public final String getRequestId(String packageName) {
        return createOrGetRequestId(packageName, false);
    }

    /**
     * With create false, an existing id is returned. Otherwise a fresh id is made and overwrites
     * any earlier one. An empty or null package gives "" and is never stored.
     */
    public final String createOrGetRequestId(String packageName, boolean create) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        synchronized (requestIds) {
            if (!create && requestIds.containsKey(packageName)) {
                return requestIds.get(packageName);
            }
            String uuid = getUUID();
            Log.d(TAG, "create requestId: " + uuid);
            requestIds.put(packageName, uuid);
            return uuid;
        }
    }

    /**
     * Get listener of package from cache, or create one.
     */
    public final AppCenterSdk.Listener getOrCreateListener(String packageName, String sourceInfo, String query) {
        // The same concatenated key as listenerMap's, so equal triples map to one listener
        // instance.
        String key = packageName + sourceInfo + query;
        if (listenerMap.containsKey(key)) {
            return listenerMap.get(key);
        }
        DownloadStatsListener listener = new DownloadStatsListener(packageName, sourceInfo, query);
        listenerMap.put(key, listener);
        return listener;
    }

    /**
     * Uploads an install event with status "0", tagged with the package's current request id and
     * keyword.
     */
    public final void reportInstall(String pkg, String sourceInfo, String query) {
        AdTrackParams.Builder builder = AdTrackParams.newBuilder();
        builder.withRequestId(getRequestId(pkg)).withBiz(sourceInfo)
                .withDownloadPkg(pkg).withAction("install").withKeyword(query)
                .withStatus("0");
        ValdeRiaUploader.getInstance(context).upload(builder.build());
    }

    /**
     * Uploads the tracking params of a statistics event.
     */
    public final void reportStatistics(String actionName, String pageName, JSONObject properties) {
        AdTrackParams.Builder builder = AdTrackParams.newBuilder();
        // The exposure branch reads properties without a null check. handleStatistics, its caller
        // here, always passes a non-null object.
        switch (actionName) {
            case "exposure":
                String index = properties.getString("hor_pos");
                String posId = properties.getString("pos");
                if (!TextUtils.isEmpty(index)) {
                    // Position ids combine the vertical and horizontal positions: pos "3" and
                    // hor_pos "2" give "3_2". An empty hor_pos leaves "3".
                    posId = posId + "_" + index;
                }
                builder.withAction(actionName).withBiz(properties.getString("page")).withPositionId(posId);
                String pkg = properties.getString("apkname");
                if (!TextUtils.isEmpty(pkg)) {
                    // The request id is attached only when apkname is present. An exposure
                    // reaching here has already had its id regenerated by handleStatistics.
                    builder.withDownloadPkg(pkg).withRequestId(getRequestId(pkg));
                }
                break;
            default:
                // Any action other than exposure uses the page name as biz and carries no package
                // or position.
                builder.withAction(actionName).withBiz(pageName);
                break;
        }
        if (properties != null && properties.containsKey("q")) {
            builder.withKeyword(properties.getString("q"));
        }
        ValdeRiaUploader.getInstance(context).upload(builder.build());
    }

    /**
     * Reports the install-success event only once per package.
     */
    public final void reportInstallOnce(String packageName, String sourceInfo, String query) {
        // The check and add use the static set, so the status "3" upload happens at most once per
        // package per process.
        if (!mCachedOpen.contains(packageName)) {
            mCachedOpen.add(packageName);
            AdTrackParams adTrackParams = AdTrackParams.newBuilder()
                    .withAction("install").withStatus("3")
                    .withDownloadPkg(packageName).withBiz(sourceInfo)
                    .withRequestId(getRequestId(packageName)).withKeyword(query).build();
            ValdeRiaUploader.getInstance(context).upload(adTrackParams);
        }
    }

    /**
     * Clean all cache and listeners, and release all resource.
     */
    public void onDestroy() {
        // Each listener is unregistered the way it was registered: an empty package means it was
        // registered as global.
        synchronized (packageListeners) {
            if (packageListeners.size() > 0) {
                Set<Map.Entry<Pair<String, String>, AppCenterSdk.Listener>> entries =
                        packageListeners.entrySet();
                for (Map.Entry<Pair<String, String>, AppCenterSdk.Listener> entry : entries) {
                    if (entry == null) continue;
                    String packageName = entry.getKey().second;
                    AppCenterSdk.Listener listener = entry.getValue();
                    if (TextUtils.isEmpty(packageName)) {
                        sdk.unRegisterGlobalListener(listener);
                    } else {
                        // Version 0 is passed on unregister, whatever version was used at
                        // registration.
                        sdk.unRegisterListener(packageName, 0, listener);
                    }
                }
            }
        }
        packageListeners.clear();
        for (AppCenterSdk.Listener listener : listenerMap.values()) {
            // The cast holds because getOrCreateListener is the only code here that puts values
            // into listenerMap.
            sdk.unRegisterListener(((DownloadStatsListener) listener).packageName, 0, listener);
        }
        listenerMap.clear();
        requestIds.clear();
        // After this the handler is null, so later CallbackListener callbacks stop at their null
        // check instead of posting.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        context = null;
        // Resets the shared source info so a later instance does not inherit this page's value.
        ByteArrayBuffer.getInstance().setSourceInfo(null);
    }

    /**
     * {@link AppCenterSdk.Listener} for statistics download stats.
     */
    public class DownloadStatsListener implements AppCenterSdk.Listener {
        public String packageName, sourceInfo, query;
        /**
         * The last code handled. It starts at 0, so a first callback with code 0 is treated as a
         * repeat and ignored.
         */
        public int lastCode;
        /**
         * Only the four-argument constructor can set this to true. The constructor used in this
         * class passes false.
         */
        public boolean checkSource;

        public DownloadStatsListener(String packageName, String sourceInfo, String query) {
            this(packageName, sourceInfo, query, false);
        }

        public DownloadStatsListener(String packageName, String sourceInfo, String query, boolean checkSource) {
            this.packageName = packageName;
            this.sourceInfo = sourceInfo;
            this.query = query;
            this.checkSource = checkSource;
        }

        /**
         * Returns true only when data has source_apkname equal to the host package and source_info
         * equal to this listener's sourceInfo. TextUtils.equals counts two nulls as equal. For
         * example, {"source_apkname":"host"} matches a listener whose sourceInfo is null.
         */
        public final boolean matchesSource(String data) {
            JSONObject parseObject = JSON.parseObject(data);
            boolean result = false;
            if (parseObject.containsKey("source_apkname")) {
                String sourceApkName = parseObject.getString("source_apkname");
                String sourceInfo = parseObject.getString("source_info");
                if (TextUtils.equals(sourceApkName, AppCenterSdkH5.this.packageName)
                        && TextUtils.equals(sourceInfo, this.sourceInfo)) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public void onCallback(int code, String data) {
            if (checkSource) {
                boolean matchesSource = matchesSource(data);
                if (!matchesSource) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "it is false when judge and dont stats | data is = " + data);
                    }
                    return;
                }
            }
            // Only consecutive duplicates are dropped. The sequence 13, 13, 21, 13 uploads three
            // events.
            if (lastCode == code) {
                return;
            }
            lastCode = code;
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "StatsDownloadCallback: code = " + code + " | data = " + data);
            }
            AdTrackParams.Builder builder = null;
            // When below code received, stats install status.
            switch (code) {
                // Code 13 uploads install status "1".
                case 13:
                    builder = AdTrackParams.newBuilder();
                    builder.withRequestId(AppCenterSdkH5.this.getRequestId(packageName)).withBiz(sourceInfo)
                            .withDownloadPkg(packageName).withAction("install")
                            .withStatus("1");
                    break;
                case 10:
                    // Code 10 is handed to reportInstall, which uploads status "0" itself and
                    // leaves builder null.
                    reportInstall(packageName, sourceInfo, query);
                    break;
                case 21:
                    // Code 21 uploads install status "2". doAction also sends this code directly
                    // to a CallbackListener when the app is already installed.
                    builder = AdTrackParams.newBuilder();
                    builder.withRequestId(AppCenterSdkH5.this.getRequestId(packageName)).withBiz(sourceInfo)
                            .withDownloadPkg(packageName).withAction("install")
                            .withStatus("2");
                    break;
                case 22:
                    // Code 22 goes to reportInstallOnce (status "3", once per package per
                    // process). Other codes upload nothing.
                    reportInstallOnce(packageName, sourceInfo, query);
                    break;
            }
            // Only codes 13 and 21 set builder. The keyword is added here because those two
            // branches leave it out.
            if (builder != null) {
                builder.withKeyword(query);
                ValdeRiaUploader.getInstance(context).upload(builder.build());
            }
        }

    }

    /**
     * {@link AppCenterSdk.Listener} for handle callback from App Center.
     */
    public class CallbackListener implements AppCenterSdk.Listener {
        public final String callback;
        public final String packageName;

        public CallbackListener(String callback, String packageName) {
            this.callback = callback;
            this.packageName = packageName;
        }

        @Override
        public void onCallback(int code, String data) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "onCallback: code = " + code + " | data = " + data);
            }
            JSONObject jsonObject;
            try {
                // Non-JSON data, or data that parses to null, is wrapped as {"data": <raw text>}
                // so the result is always an object.
                jsonObject = JSON.parseObject(data);
            } catch (JSONException e) {
                Log.d(TAG, "DownloadCallback: is not a json string");
                jsonObject = null;
            }
            if (jsonObject == null) {
                jsonObject = new JSONObject();
                jsonObject.put("data", data);
            }
            // packageName is filled in only when the data lacks it and the listener is bound to a
            // package. Global listeners have null here.
            if (!jsonObject.containsKey("packageName") && !TextUtils.isEmpty(packageName)) {
                jsonObject.put("packageName", packageName);
            }
            // The SDK's code overwrites any "code" field that came in the data.
            jsonObject.put("code", code);
            // Stops when there is no callback name or after onDestroy has nulled the handler.
            if (TextUtils.isEmpty(callback) || mainHandler == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The bridge is not kept, so nothing is dispatched here.
                }
            });
        }
    }

    /**
     * Reports clicks only for details, tag-list and category links. Any other URI leaves eventName
     * null and uploads nothing.
     */
    public final void reportClick(String uriString, String sourceInfo) {
        if (!ByteArrayBuffer.getInstance().isAvailable()) {
            return;
        }
        String eventName = null;
        AdTrackParams.Builder builder;
        JSONObject properties = new JSONObject();
        Uri uri = Uri.parse(uriString);
        String query = uri.getQueryParameter("q");
        // The details branch always asks for a request id. Without a package_name parameter,
        // getRequestId returns "".
        if (uriString.startsWith("mstore://details")) {
            String appid = uri.getQueryParameter("app_id");
            String packageName = uri.getQueryParameter("package_name");
            properties.put("appid", appid);
            properties.put("apkname", packageName);
            eventName = "click_detail";
            String requestId = getRequestId(packageName);
            properties.put("requestId", requestId);
            builder = AdTrackParams.newBuilder();
            builder.withAction("detail").withRequestId(requestId)
                    .withDownloadPkg(packageName).withKeyword(query).withBiz(sourceInfo);
        } else if (uriString.startsWith("mstore://tag_list")) {
            properties.put("name", uri.getQueryParameter("title"));
            eventName = "click_tag";
            String packageName = uri.getQueryParameter("package_name");
            builder = AdTrackParams.newBuilder();
            // Tag-list and category clicks carry a package and request id only when the link names
            // one.
            if (!TextUtils.isEmpty(packageName)) {
                properties.put("apkname", packageName);
                String requestId = getRequestId(packageName);
                properties.put("requestId", requestId);
                builder.withRequestId(requestId);
            }
            builder.withAction("click_tag").withDownloadPkg(packageName).withKeyword(query)
                    .withBiz(sourceInfo);
        } else if (uriString.startsWith("mstore://category")) {
            properties.put("name", uri.getQueryParameter("title"));
            eventName = "click_category";
            String packageName = uri.getQueryParameter("package_name");
            builder = AdTrackParams.newBuilder();
            if (!TextUtils.isEmpty(packageName)) {
                properties.put("apkname", packageName);
                String requestId = getRequestId(packageName);
                properties.put("requestId", requestId);
                builder.withRequestId(requestId);
            }
            builder.withAction("click_category").withDownloadPkg(packageName)
                    .withKeyword(query).withBiz(sourceInfo);
        } else {
            builder = null;
        }
        if (eventName != null) {
            properties.put("source_launch_way", "sdk");
            properties.put("source_info", sourceInfo);
            // Here packageName is the field (the host package), because the branch-local variables
            // of the same name have gone out of scope.
            properties.put("source_apkname", packageName);
            final String action = eventName;
            // sdk.statistics runs on the executor, while the tracking upload below runs on the
            // calling thread.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    sdk.statistics(action, null, properties);
                    Log.d(TAG, "onClickEvent: action = " + action + " | property = " + properties.toJSONString());
                }
            });
            ValdeRiaUploader.getInstance(context).upload(builder.build());
        }
    }

    /**
     * Unlike the other reports, sdk.statistics is called directly on the calling thread here. It
     * is followed by the once-per-package install report.
     */
    public final void reportOpen(final String packageName, String appid, String sourceInfo, String query) {
        if (sdk == null || !ByteArrayBuffer.getInstance().isAvailable()) {
            return;
        }
        String eventName = "open";
        JSONObject properties = new JSONObject();
        properties.put("apkname", packageName);
        properties.put("appid", appid);
        properties.put("source_info", sourceInfo);
        properties.put("source_apkname", this.packageName);
        properties.put("requestId", getRequestId(packageName));
        properties.put("source_launch_way", "sdk");
        sdk.statistics(eventName, sourceInfo, properties);
        reportInstallOnce(packageName, sourceInfo, query);
    }

    public final boolean handleStatistics(String args) {
        if (!ByteArrayBuffer.getInstance().isAvailable()) {
            return false;
        }
        JSONObject parseObject;
        try {
            parseObject = JSON.parseObject(args);
        } catch (Exception e) {
            Log.e(TAG, "onStaticEvent Fail :  args = " + args);
            return false;
        }
        // Without actionName nothing is reported and false is returned.
        if (parseObject.containsKey("actionName")) {
            final String actionName = parseObject.getString("actionName");
            final String pageName = parseObject.getString("pageName");
            parseObject.remove("actionName");
            parseObject.remove("pageName");
            JSONObject properties;
            try {
                // The properties field is read as text and parsed. A parse failure leaves null,
                // which is replaced below by an empty object.
                properties = JSON.parseObject(parseObject.getString("properties"));
            } catch (Exception e) {
                properties = null;
                Log.w(TAG, "doAction: ACTION_STATISTICS but parse properties data to JSONObject fail ");
            }
            if (properties != null && properties.containsKey("apkname")) {
                String apkname = properties.getString("apkname");
                // An exposure starts a new request id for the package, and other actions reuse the
                // stored one. For example, an exposure for com.x stores id A, a later click reuses
                // A, and the next exposure replaces it with B.
                boolean create = "exposure".equals(actionName) ? true : false;
                String requestId = createOrGetRequestId(apkname, create);
                properties.put("requestId", requestId);
            }
            if (properties == null) {
                properties = new JSONObject();
            }
            properties.put("source_launch_way", "sdk");
            properties.put("source_apkname", packageName);
            // The tracking upload happens first. true is returned only after the availability
            // check passes a second time and sdk.statistics is scheduled.
            reportStatistics(actionName, pageName, properties);
            if (ByteArrayBuffer.getInstance().isAvailable()) {
                final JSONObject finalProperties = properties;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        sdk.statistics(actionName, pageName, finalProperties);
                    }
                });
                return true;
            }
        } else {
            Log.e(TAG, "doAction: actionName is null when statistics");
        }
        return false;
    }

    public final boolean openDeeplink(String uriStr) {
        // The source package is added as a query parameter.
        // Validation and click reporting use the unmodified string.
        Uri uri = Uri.parse(uriStr).buildUpon().appendQueryParameter("source_apkname", packageName).build();
        // source_info comes from the rebuilt URI, which still carries every parameter of the
        // original string.
        String sourceInfo = uri.getQueryParameter("source_info");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Opening requires both an activity that can handle the intent and a link that passes
        // isValidDeeplink.
        boolean canResolved = intent.resolveActivity(context.getPackageManager()) != null;
        boolean success = true;
        if (canResolved && isValidDeeplink(uriStr)) {
            // Activity extends ContextThemeWrapper, so the flag is skipped for the constructor's
            // activity. A non-activity context needs NEW_TASK to start an activity.
            if (!(context instanceof ContextThemeWrapper)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            // After a details page opens, a stats listener is registered for that package with
            // version 0, so later download and install codes get uploaded.
            if (uriStr.startsWith("mstore://details")) {
                String packageName = uri.getQueryParameter("package_name");
                String query = uri.getQueryParameter("q");
                AppCenterSdk.getInstance().registerListener(packageName, 0, getOrCreateListener(packageName,
                        sourceInfo, query));
            }
        } else if (uriStr.startsWith("mstore://details")
                || uriStr.startsWith("mstore://search")
                || uriStr.startsWith("mstore://tag_list")
                || uriStr.startsWith("mstore://category")) {
            // Known store prefixes that cannot be opened fail without logging. Anything else is
            // logged as unknown.
            success = false;
        } else {
            success = false;
            Log.w(TAG, "openDeeplink: fail with unkown uriStr : " + uriStr);
        }
        // The click is reported whether or not the link opened. reportClick itself filters by
        // prefix and availability.
        reportClick(uriStr, sourceInfo);
        return success;
    }

    /**
     * Declares no members. The constructor takes one but does not store it.
     */
    public interface JsBridge {

    }

}
