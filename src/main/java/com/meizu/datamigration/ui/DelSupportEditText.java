/*
 * Lets a listener take over the backspace key, whether the keyboard sends it as a one-character
 * deleteSurroundingText call or as a DEL key-down event. Without a listener, every request goes on
 * to the normal input connection.
 */
package com.meizu.datamigration.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import com.meizu.datamigration.util.MigrationLog;

public class DelSupportEditText extends AppCompatEditText {
    public DelKeyEventListener delKeyEventListener;

    /**
     * Gets each DEL key-down the connection intercepts; key-up events are not reported.
     */
    public interface DelKeyEventListener {
        void onDelKeyPressed();
    }

    public DelSupportEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // When super gives no connection there is nothing to wrap, so null is passed on and the
        // enabled state is logged.
        if (connection == null) {
            MigrationLog.logDebugTagged("DelSupportEditText", "connection is null. EditText is enable = " + isEnabled());
            return null;
        }
        return new DelInputConnection(connection, true);
    }

    public void setDelKeyEventListener(DelKeyEventListener listener) {
        this.delKeyEventListener = listener;
    }

    public class DelInputConnection extends InputConnectionWrapper {
        public DelInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Stays true only if both events are accepted; the short-circuit OR means a rejected
            // down event skips the up event.
            boolean z = true;
            if (beforeLength != 1 || afterLength != 0) {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
            // A single backspace is turned into DEL key down/up events
            if (!sendKeyEvent(new KeyEvent(0, 67)) || !sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 67))) {
                z = false;
            }
            return z;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // A DEL key-down is reported and claimed as handled without reaching the wrapped
            // connection, so the text is left unchanged. Key-up events, other keys, and all keys
            // when no listener is set go to super.
            if (event.getAction() != 0 || event.getKeyCode() != 67 || DelSupportEditText.this.delKeyEventListener == null) {
                return super.sendKeyEvent(event);
            }
            DelSupportEditText.this.delKeyEventListener.onDelKeyPressed();
            return true;
        }
    }
}
