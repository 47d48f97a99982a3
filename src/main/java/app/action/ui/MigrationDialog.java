/*
 * Alert dialog type used by showUpdateDialog; it adds nothing to its base class.
 */
package app.action.ui;

import android.content.Context;

public class MigrationDialog extends flyme.support.v7.app.AlertDialog {

    public MigrationDialog(Context context) {
        super(context);
    }
}
