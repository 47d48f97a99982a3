// Stand-in for the Flyme common widget com.meizu.common.widget.MzButton (not served): a button that shrinks a
// little while pressed when its press animation is on.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class MzButton extends AppCompatButton {
    private static final float PRESSED_SCALE = 0.95f;
    private boolean pressAnimationEnabled = true;

    public MzButton(Context context) {
        this(context, null);
    }

    public MzButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPressAnimationEnabled(boolean enabled) {
        this.pressAnimationEnabled = enabled;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (pressAnimationEnabled) {
            float scale = pressed ? PRESSED_SCALE : 1f;
            animate().scaleX(scale).scaleY(scale).setDuration(100).start();
        }
    }
}
