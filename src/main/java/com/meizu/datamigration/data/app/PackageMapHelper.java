/*
 * Maps app identifiers from the "ios" field to Android package names using a JSON file named
 * package_map in the app's files directory. When that file is absent, it is first unpacked from
 * the package_map.zip asset. loadPackageNames appends the Android name of every matching entry to
 * a caller's list. requestPackageMapInfo posts a signed request, reads a remote version and URL,
 * and downloads and unzips a newer archive when the local version is lower. initPackageNameMap
 * serves both paths: with null lists it only compares versions.
 */
package com.meizu.datamigration.data.app;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.SignUtils;

public final class PackageMapHelper {
    private static final String TAG = "PackageMapHelper";

    /**
     * Process-wide instance created lazily by getInstance.
     */
    private static PackageMapHelper instance;
    private final Context appContext;

    /**
     * Holds the application context so the long-lived instance does not keep the caller's
     * Activity.
     */
    public PackageMapHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context passed after the
     * first call is ignored.
     */
    public static synchronized PackageMapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PackageMapHelper(context);
        }

        return instance;
    }

    public void loadPackageNames(List<Map<String, String>> applicationInfoList, List<String> packageNameList){
        // Version 0 and a null URL switch off the update check at the version comparison, so this
        // call only reads the local map.
        initPackageNameMap(applicationInfoList, packageNameList, 0, null);
    }

    private void initPackageNameMap(List<Map<String, String>> applicationInfoList,
                                    List<String> packageNameList,
                                    long version,
                                    String url) {
        MigrationLog.logDebugTagged(TAG, "handlePackageNameMap version : " + version);
        long time = System.currentTimeMillis();

        FileInputStream fileInputStream = null;
        try {
            // if local file does not exist, unzip one.
            File mapFile = new File(appContext.getFilesDir() + "/package_map");
            // On a missing file the asset zip is unpacked and the method calls itself once to read
            // the result; if unpacking fails it returns with the list untouched.
            if (!mapFile.exists()) {
                MigrationLog.logErrorTagged(TAG, "Use unzip file");
                if (FileUtils2.unzipFromAssets(appContext, "package_map.zip")) {
                    MigrationLog.logDebugTagged(TAG, "unzip cost : " + (System.currentTimeMillis() - time));
                    initPackageNameMap(applicationInfoList, packageNameList, version, url);
                }
                return;
            }
            fileInputStream = new FileInputStream(mapFile);
            // The file is read into a buffer sized by available() and decoded as UTF-8.
            int len = fileInputStream.available();
            byte[] buffer = new byte[len];
            fileInputStream.read(buffer);
            String res = new String(buffer, "utf-8");
            JSONObject jsonObject = new JSONObject(res);
            long localVersionNum = jsonObject.getLong("version");
            MigrationLog.logDebugTagged(TAG, "localVersionNum : " + localVersionNum);
            // Downloads only when a remote version and URL were given and the local version is
            // strictly lower: local 3 against remote 5 downloads, while local 5 against remote 5
            // falls through.
            if (version != 0 && !TextUtils.isEmpty(url) && localVersionNum < version) {
                downloadPackageMap(url);
                return;
            }
            // Version-check calls pass null lists and stop here without scanning items.
            if (applicationInfoList == null || packageNameList == null) {
                return;
            }
            // The "items" value is read as text and parsed again into an array of objects with
            // "ios" and "android" fields.
            String item = jsonObject.getString("items");
            JSONArray array = new JSONArray(item);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.get(i);

                String iosPkg = obj.getString("ios");
                String androidPkg = obj.getString("android");

                // Each mapping is compared with every app, so two apps with the same packageName
                // add the same Android name twice.
                for (Map<String, String> appInfo : applicationInfoList) {
                    if (iosPkg.equals(appInfo.get("packageName"))) {
                        MigrationLog.logDebugTagged(TAG, "mPackageNameList : " + androidPkg);
                        packageNameList.add(androidPkg);
                    }
                }
            }
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "initPackageNameMap Exception : " + e.toString());
        } finally {
            try {
                if (null != fileInputStream) {
                    fileInputStream.close();
                }
            } catch (Exception e) {
                MigrationLog.logErrorTagged(TAG, "Failed to clean up connections");
            }
        }
        MigrationLog.logDebugTagged(TAG, "initPackageNameMap cost : " + (System.currentTimeMillis() - time));
    }

    /**
     * Sends an asynchronous form request and, on a 200 code, hands the returned version and URL to
     * updatePackageMap.
     */
    public void requestPackageMapInfo() {
        long timestamp = System.currentTimeMillis();
        Map<String, String> map = new HashMap<>();
        // The nonce is the current time in milliseconds, and the signature is computed over that
        // nonce joined with the key SignUtils returns.
        map.put("nonce", String.valueOf(timestamp));
        map.put("sign", SignUtils.sign(timestamp + SignUtils.getSecretKey()));
        SignUtils.postForm("https://datamigration.example/package/map/info", map, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MigrationLog.logErrorTagged(TAG, "request package map list on net failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                MigrationLog.logDebugTagged(TAG, "request package map list on net success : " + body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    // Any code other than 200 is dropped silently, so no local update happens.
                    if (code != 200) {
                        return;
                    }
                    // "value" holds a JSON object encoded as a string, parsed a second time to get
                    // version and url.
                    String result = jsonObject.getString("value");

                    JSONObject value = new JSONObject(result);
                    long version = value.getLong("version");
                    String url = value.getString("url");

                    updatePackageMap(version, url);
                } catch (JSONException e) {
                    MigrationLog.logErrorTaggedWithException(TAG, "json parse error", e);
                }
            }
        });
    }

    private void updatePackageMap(long version, String url) {
        // Null lists make initPackageNameMap stop after the version comparison, so this only
        // decides whether to download.
        initPackageNameMap(null, null, version, url);
    }

    /**
     * Fetches the archive synchronously with execute(), so the calling thread blocks for the whole
     * download. It writes the archive to package_map.zip in the files directory and then calls
     * FileUtils2.unzipFile on it.
     */
    private void downloadPackageMap(String url) {
        MigrationLog.logDebugTagged(TAG, "downloadPackageMap : " + url);
        InputStream ips = null;
        FileOutputStream fos = null;
        byte[] buf = new byte[1024 * 1024];
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            final Request request = new Request.Builder().url(url).build();
            Call call = okHttpClient.newCall(request);
            ips = call.execute().body().byteStream();
            File file = new File(appContext.getFilesDir() + "/package_map.zip");
            fos = new FileOutputStream(file);
            int len;
            // Copies in chunks of up to 1 MiB until read returns -1 at end of stream.
            while ((len = ips.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            MigrationLog.logDebugTagged(TAG, "File download finish");

            // The unzip result is only logged; a failed unzip leaves whatever package_map already
            // existed.
            boolean isUnZipped = FileUtils2.unzipFile(appContext, file);
            MigrationLog.logDebugTagged(TAG, "unZip : " + isUnZipped);
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "downloadPackageMap Exception : " + e);
        } finally {
            try {
                if (ips != null) {
                    ips.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                MigrationLog.logErrorTagged(TAG, "Failed to clean up");
            }
        }
    }
}
