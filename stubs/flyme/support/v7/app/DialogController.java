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

    /**
     * Raises the top edge of the dialog window to this many pixels above the bottom of the screen: the
     * window is a sheet across the screen's width, that tall, at its bottom.
     */
    public void setTop(int top) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = top;
        window.setAttributes(params);
    }
}
