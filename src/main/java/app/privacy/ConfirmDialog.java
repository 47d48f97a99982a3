/*
 * Wraps a PermissionDialogBuilder that lists permission names under an app title, with an empty
 * description for each and no cancelling. Callers chain setDialogListener, setPositiveText and
 * setNegativeText, then call updateButtonTexts, which shows the dialog and relabels its buttons.
 * The button texts are held in fields until that call.
 */
package app.privacy;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.PermissionDialogBuilder;

import java.util.List;

public class ConfirmDialog {
    public final PermissionDialogBuilder builder;
    public final Context context;

    public String positiveText;
    public String negativeText;

    /**
     * permissionList must be non-null; the names and the blank descriptions come from the same
     * list, so both arrays passed to setPermissions have equal length.
     */
    public ConfirmDialog(Context context, List<String> permissionList, String title) {
        this.context = context;
        builder = new PermissionDialogBuilder(context)
                .setAppName(title)
                .setPermissions(permissionList.toArray(new String[0]),
                        createBlankArray(permissionList))
                .setCancelable(false);
    }

    // One empty description per entry
    public final String[] createBlankArray(List<String> permissionList) {
        // For a list of three names this yields three empty strings; an empty list gives a
        // zero-length array.
        int count = permissionList.size();
        String[] blankArray = new String[count];
        for (int i = 0; i < count; i++) {
            blankArray[i] = "";
        }
        return blankArray;
    }

    public final boolean isBlank(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The listener goes straight to the builder, so it must be set before updateButtonTexts shows
     * the dialog.
     */
    public ConfirmDialog setDialogListener(PermissionDialogBuilder.OnPermissionClickListener listener) {
        builder.setOnPermissionClickListener(listener);
        return this;
    }

    public ConfirmDialog setNegativeText(String text) {
        negativeText = text;
        return this;
    }

    public ConfirmDialog setPositiveText(String text) {
        positiveText = text;
        return this;
    }

    /**
     * Only non-blank texts are applied, so unset texts keep the buttons' existing labels. Nothing
     * happens if show() returns null, and a missing button is skipped.
     */
    public void updateButtonTexts() {
        // Showing happens here, so texts stored by the setters after this call do not reach the
        // displayed buttons.
        AlertDialog dialog = builder.show();
        if (dialog == null) return;
        if (!isBlank(negativeText)) {
            TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) negativeButton.setText(negativeText);
        }
        if (!isBlank(positiveText)) {
            TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveButton != null) positiveButton.setText(positiveText);
        }
    }

}
