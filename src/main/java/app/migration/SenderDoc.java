/*
 * Row of senderDoc recording one fullPath per receiverImei; the pair is the key, so repeating it
 * adds no row.
 */
package app.migration;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(tableName = "senderDoc", primaryKeys = {"receiverImei", "fullPath"})
public class SenderDoc {

    public String receiverImei;

    public String fullPath;

    @NonNull
    @Override
    public String toString() {
        return "mReceiverImei " + receiverImei
                + " mFullPath " + fullPath;
    }
}
