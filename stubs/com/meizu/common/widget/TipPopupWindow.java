// Stand-in for the Flyme common widget com.meizu.common.widget.TipPopupWindow (not served): a small bubble
// with one line of text shown next to a view.
package com.meizu.common.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class TipPopupWindow extends PopupWindow {
    private final TextView text;
    private int gravity;

    public TipPopupWindow(Context context) {
        super(context);
        text = new TextView(context);
        setContentView(text);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setContentText(CharSequence content) {
        text.setText(content);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void showAt(View anchor, int offsetX, int offsetY) {
        showAsDropDown(anchor, offsetX, offsetY, gravity);
    }
}
