/*
 * Empty init hook, called by BackupNotification before creating its channel.
 */
package backup.app;

public final class ChannelHelper {

    public ChannelHelper() {
    }

    public static void init() {
    }
}
