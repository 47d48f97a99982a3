/*
 * Callbacks for finish, photo item clicks, progress, visibility and enabled changes.
 */
package backup.app;

public interface BackupCallback {
    void onFinish();

    void onPhotoItemClick();

    void onProgress(int progress);

    void onVisibilityChanged(boolean visible);

    void onEnabledChanged(boolean enabled);
}
