package restore;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.meizu.datamigration.backup.utils.Logger2;

/**
 * Readies the message store before a restore writes SMS: the app (a system app) allows itself the
 * write-SMS operation, which the provider checks for every app that is not the default SMS app.
 */
public class SmsRestoreSetup {
    /** AppOpsManager.OP_WRITE_SMS. */
    public static final int OP_WRITE_SMS = 15;

    public static void prepare(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            appOps.setMode(OP_WRITE_SMS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        } catch (RuntimeException e) {
            Logger2.printException("SmsRestoreSetup", e);
        }
    }
}
