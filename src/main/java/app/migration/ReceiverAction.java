/*
 * Holds one action row, a sender imei, an action type and a status, and converts lists of them to
 * and from JSON arrays with Android's JsonReader and JsonWriter. listFromJson hands each array
 * element to fromJson. listToJson writes the same three keys that fromJson reads, so a written
 * non-empty list reads back with the same values.
 */
package app.migration;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class ReceiverAction {
    public String senderImei;
    public int actionType;
    public int status;

    @Override
    public String toString() {
        return " senderImei "+ senderImei +" actionType "+actionType+" status "+status;
    }

    /**
     * Reads one object from the reader's current position: unknown keys are skipped, a missing
     * number stays 0, and a JSON null senderImei stays null. An IOException, which includes
     * malformed JSON, gives null; a non-numeric actionType or status throws a runtime exception
     * that is not caught here.
     */
    public static ReceiverAction fromJson(JsonReader reader) {
        if (reader == null) {
            return null;
        }

        ReceiverAction receiverAction = new ReceiverAction();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("senderImei".equals(name)) {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        receiverAction.senderImei = reader.nextString();
                    }
                } else if ("actionType".equals(name)) {
                    receiverAction.actionType = reader.nextInt();
                } else if ("status".equals(name)) {
                    receiverAction.status = reader.nextInt();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            receiverAction = null;
        }

        return receiverAction;
    }

    /**
     * Null or empty input gives null, while "[]" gives an empty list. For example
     * [{"senderImei":"a","actionType":3,"status":5}] gives one action with actionType 3 and status
     * 5. Elements for which fromJson returns null are left out.
     */
    public static List<ReceiverAction> listFromJson(String jsonString) {
        if (jsonString == null || jsonString.isEmpty()) {
            return null;
        }

        ArrayList<ReceiverAction> list = new ArrayList<>();
        StringReader stringReader = new StringReader(jsonString);
        JsonReader reader = new JsonReader(stringReader);
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                ReceiverAction item = fromJson(reader);
                if (item != null) {
                    list.add(item);
                }
            }
            reader.endArray();
        } catch (IOException e) {
            // keep the items read so far
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * A null or empty list gives null, so an empty list does not survive a round trip:
     * listFromJson(null) returns null, not an empty list. A null senderImei is written as JSON
     * null.
     */
    public static String listToJson(List<ReceiverAction> actionList) {
        if (actionList == null || actionList.isEmpty()) {
            return null;
        }

        StringWriter stringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(stringWriter);

        try {
            jsonWriter.beginArray();
            for (ReceiverAction item : actionList) {
                jsonWriter.beginObject();
                jsonWriter.name("senderImei").value(item.senderImei);
                jsonWriter.name("actionType").value(item.actionType);
                jsonWriter.name("status").value(item.status);
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                jsonWriter.close();
            } catch (IOException e) {
                // closing failures are ignored
            }
        }


        return stringWriter.toString();
    }
}
