// Stand-in for the Flyme UI toolkit's flyme.support.v7.widget.ActionBarOverlayLayout (not served): the decor
// layout that holds the action bar and the content; full-window content lets the content run under the bar.
package flyme.support.v7.widget;

import android.view.View;

public class ActionBarOverlayLayout {
    private final View decorContent;
    private boolean fullWindowContent;

    /** decorContent: the window's layout that holds the action bar and the content. */
    public ActionBarOverlayLayout(View decorContent) {
        this.decorContent = decorContent;
    }

    public void setFullWindowContent(boolean fullWindowContent) {
        this.fullWindowContent = fullWindowContent;
        decorContent.setFitsSystemWindows(!fullWindowContent);
        decorContent.requestApplyInsets();
    }

    public boolean isFullWindowContent() {
        return fullWindowContent;
    }
}
