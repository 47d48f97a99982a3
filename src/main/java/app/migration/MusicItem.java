/*
 * Holds one receiver imei and file path, the row SenderMusicDaoImpl writes to senderMusic.
 */
package app.migration;

public class MusicItem {
    public String receiverImei;
    public String fullPath;

    @Override
    public String toString() {
        return "mReceiverImei " + receiverImei +
                " mFullPath " + fullPath;
    }
}
