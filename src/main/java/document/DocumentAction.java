package document;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.meizu.datamigration.meizu.R;

import java.lang.ref.WeakReference;

import action.MediaStoreAction;

/**
 * Music files of the media store (type 520).
 */
public class DocumentAction extends MediaStoreAction {

    public DocumentAction(Context context, WeakReference<Handler> handlerRef) {
        super(context, handlerRef);
        actionType = 520;
        sortOrder = R.drawable.ic_thumb_music;
        nameResId = R.string.action_name_default;
        name = context.getString(nameResId);
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }
}
