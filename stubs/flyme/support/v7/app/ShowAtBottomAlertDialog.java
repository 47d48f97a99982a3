// Stand-in for the Flyme UI toolkit's flyme.support.v7.app.ShowAtBottomAlertDialog (not served): an
// AlertDialog whose window sits at the bottom of the screen, used for item lists.
package flyme.support.v7.app;

import android.content.Context;
import android.view.Gravity;

public class ShowAtBottomAlertDialog extends AlertDialog {

    public ShowAtBottomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public AlertDialog create() {
            AlertDialog dialog = super.create();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            return dialog;
        }
    }
}
