package app.filebackup;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.meizu.datamigration.meizu.R;

import java.lang.ref.WeakReference;

import action.MediaStoreAction;

/**
 * Downloaded files (type 522).
 */
public class FileBackupAction extends MediaStoreAction {

    public FileBackupAction(Context context, WeakReference<Handler> handlerRef) {
        super(context, handlerRef);
        actionType = 522;
        sortOrder = R.drawable.mz_ic_list_doc_small;
        nameResId = R.string.action_name_default;
        name = context.getString(nameResId);
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
    }
}
