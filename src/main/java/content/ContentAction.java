package content;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.meizu.datamigration.meizu.R;

import java.lang.ref.WeakReference;

import action.MediaStoreAction;

/**
 * Documents (text, PDF and office files) of the media store (type 524).
 */
public class ContentAction extends MediaStoreAction {

    public ContentAction(Context context, WeakReference<Handler> handlerRef) {
        super(context, handlerRef);
        actionType = 524;
        sortOrder = R.drawable.dm_main_doc1;
        nameResId = R.string.document;
        name = context.getString(nameResId);
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Files.getContentUri("external");
    }

    @Override
    public String getSelection() {
        return "(" + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE 'text/%' OR "
                + MediaStore.Files.FileColumns.MIME_TYPE + " IN ('application/pdf', 'application/msword', "
                + "'application/vnd.ms-excel', 'application/vnd.ms-powerpoint', 'application/rtf') OR "
                + MediaStore.Files.FileColumns.MIME_TYPE
                + " LIKE 'application/vnd.openxmlformats-officedocument.%' OR "
                + MediaStore.Files.FileColumns.MIME_TYPE
                + " LIKE 'application/vnd.oasis.opendocument.%')";
    }
}
