// Stand-in for the vendor event-upload SDK (not served): keeps the records it is given in memory
// and writes them to Logcat; nothing leaves the device.
package upload;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class EventSender {

    private static EventSender instance;
    private final List<EventRecord> sent = new ArrayList<>();

    public static final class EventRecord {
        public final String name;
        public final String sessionId;
        public final Map<String, String> properties;

        public EventRecord(String name, String sessionId, Map<String, String> properties) {
            this.name = name;
            this.sessionId = sessionId;
            this.properties = properties;
        }
    }

    private EventSender() {
    }

    public static synchronized EventSender getInstance(Context context) {
        if (instance == null) {
            instance = new EventSender();
        }
        return instance;
    }

    public synchronized void send(List<EventRecord> records) {
        for (EventRecord r : records) {
            sent.add(r);
            Log.d("EventSender", r.name + " " + r.sessionId + " " + r.properties);
        }
    }

    /** The SDK uploads what it holds once Wi-Fi is up; here the held records are only logged. */
    public synchronized void onWifiConnected() {
        Log.d("EventSender", "wifi connected, " + sent.size() + " records held");
    }

    public synchronized List<EventRecord> getSent() {
        return new ArrayList<>(sent);
    }
}
