package com.meizu.datamigration.backup.controll;

import android.content.Context;

import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.exception.UnSupportedType;
import com.meizu.datamigration.backup.model.app.AppAction;
import com.meizu.datamigration.backup.model.mms.MmsBackupTask;
import com.meizu.datamigration.backup.ui.ItemContentViewData;

import app.calllog.CallLogAction;
import app.vcalendar.CalendarBackup;
import app.contact.ContactAction;
import app.valmevo.DisplaySettingsBackup;
import belnovo.AlarmClockAction;
import bookmarks.BookmarkBackupRestore;
import gallery.backup.GalleryAction;
import vmsg.VMsgAction;

/**
 * Builds the backup/restore action for a view type (ItemContentViewData.getType, or a system
 * setting's sub type): 0 contacts, 1 SMS, 2 MMS, 3 call log, 4 calendar, 6 apps, 9 display settings, 10 alarm clock, 11 bookmarks, 12 photos. Types whose
 * action is not built here (yet) fail with UnSupportedType, which BackupThread reports as a failed
 * item.
 */
public class ActionFactory {

    public static ActionBase create(Context context, int viewType, RecordItem recordItem, ItemInfo itemInfo,
                                    ItemContentViewData viewData) throws UnSupportedType {
        switch (viewType) {
            case 0:
                return new ContactAction(context, recordItem, itemInfo, viewData);
            case 1:
                return new VMsgAction(context, recordItem, itemInfo, viewData);
            case 2:
                return new MmsBackupTask(context, recordItem, itemInfo, viewData);
            case 3:
                return new CallLogAction(context, recordItem, itemInfo, viewData);
            case 4:
                return new CalendarBackup(context, recordItem, itemInfo, viewData);
            case 6:
                return new AppAction(context, recordItem, itemInfo, viewData);
            case 9:
                return new DisplaySettingsBackup(context, recordItem, itemInfo, viewData);
            case 10:
                return new AlarmClockAction(context, recordItem, itemInfo, viewData);
            case 11:
                return new BookmarkBackupRestore(context, recordItem, itemInfo, viewData);
            case 12:
                return new GalleryAction(context, recordItem, itemInfo, viewData);
            default:
                throw new UnSupportedType("no backup action for view type " + viewType);
        }
    }

    public static ActionBase createAction(Context context, int viewType, RecordItem recordItem, ItemInfo itemInfo,
                                          ItemContentViewData viewData) throws UnSupportedType {
        return create(context, viewType, recordItem, itemInfo, viewData);
    }
}
