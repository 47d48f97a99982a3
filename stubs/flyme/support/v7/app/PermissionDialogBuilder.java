// Stand-in for the Flyme UI toolkit's flyme.support.v7.app.PermissionDialogBuilder (not served): a dialog
// that lists the permissions an app asks for, with an "always allow" box and allow / refuse buttons.
package flyme.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PermissionDialogBuilder {

    public interface OnPermissionClickListener {
        /** alwaysAllow: the box's state; positive: allow was pressed. */
        void onPermissionClick(DialogInterface dialog, boolean alwaysAllow, boolean positive);
    }

    private final Context context;
    private String appName = "";
    private String[] permissions = new String[0];
    private String[] summaries = new String[0];
    private OnPermissionClickListener listener;
    private boolean cancelable = true;
    private AlertDialog dialog;

    public PermissionDialogBuilder(Context context) {
        this.context = context;
    }

    public PermissionDialogBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public PermissionDialogBuilder setPermissions(String[] permissions, String[] summaries) {
        this.permissions = permissions;
        this.summaries = summaries;
        return this;
    }

    public PermissionDialogBuilder setOnPermissionClickListener(OnPermissionClickListener listener) {
        this.listener = listener;
        return this;
    }

    public PermissionDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertDialog create() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < permissions.length; i++) {
            TextView row = new TextView(context);
            String summary = i < summaries.length ? summaries[i] : "";
            row.setText(summary == null || summary.isEmpty() ? permissions[i] : permissions[i] + "\n" + summary);
            content.addView(row);
        }
        final CheckBox alwaysAllow = new CheckBox(context);
        alwaysAllow.setChecked(true);
        content.addView(alwaysAllow);
        DialogInterface.OnClickListener onClick = (d, which) -> {
            if (listener != null) {
                listener.onPermissionClick(d, alwaysAllow.isChecked(), which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        dialog = new AlertDialog.Builder(context)
                .setTitle(appName)
                .setView(content)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .setCancelable(cancelable)
                .create();
        return dialog;
    }

    /** Creates and shows the dialog and returns it. */
    public AlertDialog show() {
        AlertDialog shown = create();
        shown.show();
        return shown;
    }
}
