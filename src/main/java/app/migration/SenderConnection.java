/*
 * Row of senderConnection: one connectTime per receiverImei key.
 */
package app.migration;

import androidx.room.Entity;

@Entity(tableName = "senderConnection", primaryKeys = "receiverImei")
public class SenderConnection {

    public String receiverImei;
    public long connectTime;
}
