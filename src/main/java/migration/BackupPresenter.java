/*
 * Operations a backup screen calls on its presenter: setup, starting a backup, deleting or opening
 * records, handling a backup result and teardown.
 */
package migration;

import android.content.Context;
import android.content.Intent;

import com.meizu.datamigration.backup.data.RecordItem;

import java.util.List;

public interface BackupPresenter {
    void init(Context context);

    void backup();

    void deleteRecords(List<RecordItem> selectedRecords);

    void onDestroy();

    void checkRecordFile(RecordItem recordItem);

    void onResult(Intent data);
}
