package model;

import android.content.Context;

import com.meizu.datamigration.meizu.R;

/** The iCloud photos row (key 1), described by its size. */
public class PhotoActionItem extends ActionItem {
    public PhotoActionItem(Context context) {
        super(context, 1, R.string.action_name_image, R.drawable.action_image, 0);
    }
}
