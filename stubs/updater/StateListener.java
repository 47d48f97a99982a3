// Stand-in for the Meizu update component's state listener (renamed package updater, not served).
// States: 0 idle, 1 checking, 2 checked (flag: update exists), 3 update found, 4 downloading, 5 downloaded,
// 6 download failed.
package updater;

public interface StateListener {
    void onUpdateStateChanged(int state, boolean downloading);

    void onDownloadProgress(int progress);
}
