// Stand-in for the app store SDK's binder connection to the app store (com.meizu.mstore, another program,
// not served): it answers the SDK's requests itself from the apps it is given and installs nothing.
package com.meizu.flyme.appcenter.appcentersdk;

import android.content.Context;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meizu.flyme.appcenter.aidl.BaseAidlMsg;
import com.meizu.flyme.appcenter.aidl.ICommonCallback;
import com.meizu.flyme.appcenter.appcentersdk.data.SdkAppItem;

import java.util.ArrayList;
import java.util.List;

public final class ByteArrayBuffer {
    private static ByteArrayBuffer instance;

    /** The store's catalogue: what a recommendation request is answered with. */
    private final List<SdkAppItem> catalogue = new ArrayList<>();
    /** Every request received, in order. */
    private final List<BaseAidlMsg> received = new ArrayList<>();
    /** Packages queued by install requests (action 1004); nothing is installed. */
    private final List<SdkAppItem> queued = new ArrayList<>();
    private ConnectionListener connectionListener;
    private boolean bound;
    /** The page's source info, which later detail links and click reports carry. */
    private String sourceInfo;

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    public static synchronized ByteArrayBuffer getInstance() {
        if (instance == null) {
            instance = new ByteArrayBuffer();
        }
        return instance;
    }

    /** The apps the store offers. */
    public synchronized void setCatalogue(List<SdkAppItem> apps) {
        catalogue.clear();
        catalogue.addAll(apps);
    }

    public synchronized List<BaseAidlMsg> getReceived() {
        return new ArrayList<>(received);
    }

    public synchronized List<SdkAppItem> getQueued() {
        return new ArrayList<>(queued);
    }

    public boolean bindService(Context context, boolean debugMode) {
        bound = true;
        return true;
    }

    public void unbindService() {
        bound = false;
        if (connectionListener != null) {
            connectionListener.onDisconnected();
        }
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
        if (bound && listener != null) {
            listener.onConnected();
        }
    }

    /** Whether the app store is bound. */
    public boolean isAvailable() {
        return bound;
    }

    public synchronized void setSourceInfo(String sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public synchronized String getSourceInfo() {
        return sourceInfo;
    }

    /** 1: the user has agreed to the store's privacy terms. */
    public int hasPrivacyAgreed() {
        return 1;
    }

    public void sendMessage(BaseAidlMsg msg, ICommonCallback callback) {
        BaseAidlMsg reply = new BaseAidlMsg();
        reply.action = msg.action;
        synchronized (this) {
            received.add(msg);
            switch (msg.action) {
                case 1002: { // recommendations: up to "max" apps of the catalogue
                    int max = JSON.parseObject(msg.data).getIntValue("max");
                    List<SdkAppItem> apps = catalogue.subList(0, Math.min(max, catalogue.size()));
                    reply.data = JSON.toJSONString(apps);
                    break;
                }
                case 1004: { // batch install: queued, nothing installed
                    String apps = JSON.parseObject(msg.data).getString("apps");
                    queued.addAll(JSON.parseArray(apps, SdkAppItem.class));
                    reply.data = "{\"code\":0}";
                    break;
                }
                case 10: { // download tasks: the queued packages
                    JSONArray tasks = new JSONArray();
                    for (SdkAppItem item : queued) {
                        JSONObject task = new JSONObject();
                        task.put("pkg", item.package_name);
                        task.put("version", item.version_code);
                        tasks.add(task);
                    }
                    reply.data = tasks.toJSONString();
                    break;
                }
                default:
                    reply.data = "{\"code\":0}";
                    break;
            }
        }
        if (callback != null) {
            try {
                callback.onCallback(reply);
            } catch (RemoteException e) {
                // the caller's callback failed; nothing to answer
            }
        }
    }
}
