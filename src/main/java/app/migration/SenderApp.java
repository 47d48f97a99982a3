/*
 * Row of senderApp keyed by packageName and receiverImei; senderData defaults to 0.
 */
package app.migration;

import androidx.room.Entity;

@Entity(tableName = "senderApp", primaryKeys = {"packageName", "receiverImei"})
public class SenderApp {

    public String packageName;

    public String receiverImei;

    public int senderData = 0;

}
