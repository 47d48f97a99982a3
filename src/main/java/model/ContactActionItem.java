package model;

import android.content.Context;

import com.meizu.datamigration.meizu.R;

/** The iCloud contacts row (key 0), described by its count. */
public class ContactActionItem extends ActionItem {
    public ContactActionItem(Context context) {
        super(context, 0, R.string.action_name_contact, R.drawable.action_contact, 1);
    }
}
