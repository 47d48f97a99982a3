package video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.meizu.datamigration.meizu.R;

import java.lang.ref.WeakReference;

import action.MediaStoreAction;

/**
 * Videos of the media store (type 519).
 */
public class VideoAction extends MediaStoreAction {

    public VideoAction(Context context, WeakReference<Handler> handlerRef) {
        super(context, handlerRef);
        actionType = 519;
        sortOrder = R.drawable.action_image;
        nameResId = R.string.video;
        name = context.getString(nameResId);
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }
}
