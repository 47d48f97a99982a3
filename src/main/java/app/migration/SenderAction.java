/*
 * Row of senderAction keyed by receiverImei, actionType and actionSubType; actionName is not in
 * the key, so a second insert with the same three values replaces the name.
 */
package app.migration;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(tableName = "senderAction", primaryKeys = {"receiverImei", "actionType", "actionSubType"})
public class SenderAction {
    public int actionType;
    public int actionSubType;
    public String receiverImei;
    public String actionName;

    @NonNull
    @Override
    public String toString() {
        return "SenderAction mReceiverImei " + receiverImei
                + " actionName " + actionName
                + " actionType " + actionType
                + " actionSubType " + actionSubType;
    }
}
