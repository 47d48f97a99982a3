/*
 * Screen contract driven by MainPresenterImpl, which shows buttons, lists and progress through it
 * and reads resources and lifecycle state from it.
 */
package migration;

import android.content.res.Resources;

import com.meizu.datamigration.backup.data.RecordItem;

import java.util.List;

public interface BackupView {
    void showBackupButton();

    void showZipMissing();

    void showPrivacy();

    /**
     * emptyShown is 10 for an empty list and 11 otherwise, date is the title and message pair, and
     * reminderShown carries the overdue flag.
     */
    void updateDateTitle(int emptyShown, String[] date, boolean reminderShown);

    void showRecordList(int emptyShown, String[] date, List<RecordItem> records, boolean reminderShown);

    void showRecords(List<RecordItem> records);

    void hideLoading();

    void showProgress();

    void startBackup();

    Resources getResources2();

    boolean isFinishingOrDestroyed();

    void openRecord(RecordItem recordItem);
}
