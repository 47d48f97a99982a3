// Stand-in for the Flyme common widget com.meizu.common.widget.AnimCheckBox (not served): a check box whose
// check mark animates; the framework CheckBox.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class AnimCheckBox extends AppCompatCheckBox {
    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
