/*
 * LinearLayout that, when built from XML, inflates the navigation_button layout and adds it as a
 * child.
 */
package com.meizu.datamigration.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.meizu.datamigration.R;

public class NavigationButton extends LinearLayout {

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(inflate(context, R.layout.navigation_button, null));
    }
}
