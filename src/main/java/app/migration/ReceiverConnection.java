/*
 * Models the last connection from a sender, keyed by senderImei, and carries it between a database
 * row and a JSON string. parse and toJson are inverses over the two fields senderImei and
 * connectTime, while isRecent judges connectTime against the current clock.
 */
package app.migration;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import androidx.room.Entity;

import com.meizu.datamigration.util.MigrationLog;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Calendar;

@Entity(tableName = "receiverConnection", primaryKeys = "senderImei")
public class ReceiverConnection {

    public String senderImei;
    /**
     * Epoch milliseconds, compared against System.currentTimeMillis in isRecent.
     */
    public long connectTime;


    /**
     * 创建实例并从json字符串中解析而来
     *
     * @param json json字符串
     * @return 解析后的ReceiverConnection
     * @see #toJson()
     */
    public static ReceiverConnection parse(String json) {
        // Null and empty input both give null rather than an empty instance.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        StringReader reader2 = new StringReader(json);
        JsonReader reader = new JsonReader(reader2);
        ReceiverConnection connection = new ReceiverConnection();
        try {
            reader.beginObject();
            // Keys may come in any order; unknown keys are skipped, and a missing key leaves that
            // field at null or 0.
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("senderImei".equals(name)) {
                    connection.senderImei = reader.nextString();
                } else if ("connectTime".equals(name)) {
                    connection.connectTime = reader.nextLong();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            return connection;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Whether the connection time lies within the 24 hours before the current time
     * plus three minutes. The argument is not used.
     */
    public boolean isRecent(long tryConnectTime) {

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis() + 3 * 60 * 1000);

        Calendar old = Calendar.getInstance();
        old.setTimeInMillis(connectTime);

        Calendar recent = Calendar.getInstance();
        // Worked example: at current time T, now is T+180000 and this lower bound is
        // T+180000-86400000 = T-86220000, so connectTime must lie strictly between T-86220000 and
        // T+180000.
        recent.setTimeInMillis(now.getTimeInMillis() - 24 * 60 * 60 * 1000);
        MigrationLog.logDebugTagged("ReceiverConnection", "connectCalendar " + old.getTimeInMillis()
                + "\n nowCalendar " + now.getTimeInMillis()
                + "\n beforeCalendar " + recent.getTimeInMillis() + "\n " + now.after(old) + " " + old.after(recent));
        // Calendar.after is strict, so a connectTime exactly on either bound is not recent.
        return now.after(old) && old.after(recent);
    }

    /**
     * 将实例表现为json格式
     *
     * @return json格式的String
     * @see #parse(String)
     */
    public String toJson() {
        StringWriter stringWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(stringWriter);
        try {
            writer.beginObject();
            writer.name("senderImei").value(senderImei);
            writer.name("connectTime").value(connectTime);
            writer.endObject();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If writing throws, whatever was written so far is returned, which may not be a complete
        // object.
        return stringWriter.toString();
    }

    @Override
    public String toString() {
        return "receiverConnection " + senderImei + " " + connectTime;
    }
}
