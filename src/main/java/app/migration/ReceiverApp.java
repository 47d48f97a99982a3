/*
 * Row of table receiverApp, keyed by senderImei and packageName together.
 */
package app.migration;

import androidx.room.Entity;

@Entity(tableName = "receiverApp", primaryKeys = {"senderImei", "packageName"})
public class ReceiverApp {

    public String packageName;
    public String senderImei;
}
