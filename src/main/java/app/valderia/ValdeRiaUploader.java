/*
 * Sends ad tracking events to a fixed stats endpoint as POST form data, one request at a time on a
 * single background thread. A lazily created shared instance holds the HTTP client and the common
 * parameters gathered at construction. upload merges those parameters into each event's map, posts
 * it and logs the parsed result code. Results are only logged and never returned to the caller.
 */
package app.valderia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.meizu.flyme.appcenter.appcentersdk.data.ResultValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import network.HttpClientFactory;
import encoding.ParamEncoder;

public class ValdeRiaUploader {

    public final String tag = "ad-stats";

    /**
     * Read without a lock in getInstance; volatile makes the write by the creating thread visible
     * to other threads.
     */
    public static volatile ValdeRiaUploader instance;

    /**
     * Single thread, so queued uploads run one at a time in submission order.
     */
    public ExecutorService executor;

    public   OkHttpClient client;

    public  Map<String,String> commonParams;

    /**
     * The context is read only here and not stored; if the package lookup fails, v and vc are left
     * out while source, cp and imei are still set.
     */
    public ValdeRiaUploader(Context context){
        executor = Executors.newSingleThreadExecutor();
        client = HttpClientFactory.create();
        commonParams = new HashMap<>();
        PackageManager pkgManager = context.getPackageManager();
        try {
            PackageInfo info = pkgManager.getPackageInfo(context.getPackageName(),0);
            commonParams.put("v", ParamEncoder.encode(info.versionName));
            commonParams.put("vc",ParamEncoder.encode(String.valueOf(info.versionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(tag, "get packageinfo occurs : " + e.getLocalizedMessage());
        }
        commonParams.put("source", "2");
        commonParams.put("cp", ParamEncoder.encode(context.getPackageName()));
        commonParams.put("imei","unknown");
    }

    /**
     * Returns the live map, not a copy; upload only reads from it.
     */
    public final Map<String,String> getCommonParams(){
        return commonParams;
    }

    /**
     * The first caller's context builds the instance; contexts passed on later calls are ignored.
     */
    public static ValdeRiaUploader getInstance(Context context){
        if(instance == null){
            synchronized (ValdeRiaUploader.class){
                if(instance == null){
                    instance = new ValdeRiaUploader(context);
                }
            }
        }
        return instance;
    }

    public void upload(final AdTrackParams params){
        // A null event is dropped without queuing anything.
        if(params == null) return;

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Lowers the priority of the executor thread, and the setting stays on that thread
                // for later tasks as well.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Map<String, String> formMapParams = params.toMap();
                // Common parameters are merged after the event's own, so on a shared key the
                // common value wins.
                formMapParams.putAll(ValdeRiaUploader.this.getCommonParams());
                FormBody.Builder builder = new FormBody.Builder();
                if(formMapParams.size() > 0){
                    for(Map.Entry<String,String> entry : formMapParams.entrySet()){
                        builder.add(entry.getKey(),entry.getValue());
                    }
                }
                Request request = new Request.Builder()
                        .url("https://stats.example/track/public/unbidding")
                        .post(builder.build())
                        .build();
                Call call = ValdeRiaUploader.this.client.newCall(request);
                try {
                    // Blocking call on the executor thread; network failures go to the IOException
                    // handler below.
                    Response response = call.execute();
                    TypeReference<ResultValue<String>> collectionType = new TypeReference<ResultValue<String>>(){};
                    try {
                        // The body is parsed as a ResultValue and only code 200 counts as success;
                        // the success line is logged only when debug logging is enabled for the
                        // tag.
                        ResultValue<String> resultValue = JSON.parseObject(response.body().string(),collectionType);
                        if(resultValue.getCode() == 200){
                            if(Log.isLoggable(tag, Log.DEBUG))
                            Log.d(tag,"upload stats success : " + JSON.toJSONString(formMapParams));
                        }else{
                            Log.w(tag,"upload stats fail , response = " + resultValue.toString() +
                                    " | data = " + builder.toString());
                        }
                    } catch (JSONException e) {
                        // A body that does not parse into that shape is logged here and the event
                        // is dropped.
                        Log.e(tag,"upload stats result : " + e.getLocalizedMessage());
                    }
                } catch (IOException e) {
                    Log.e(tag,"upload stats result : " + e.getLocalizedMessage());
                }
            }
        });
    }

}
