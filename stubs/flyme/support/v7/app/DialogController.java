// Stand-in for the Flyme UI toolkit's flyme.support.v7.app.DialogController (not served): places the window
// of a DialogActivity.
package flyme.support.v7.app;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class DialogController {
    private final Window window;

    public DialogController(Window window) {
        this.window = window;
    }

    /** Puts the top edge of the dialog window at this y (pixels from the top of the screen). */
    public void setTop(int top) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = top;
        window.setAttributes(params);
    }
}
