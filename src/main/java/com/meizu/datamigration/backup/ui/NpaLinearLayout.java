package com.meizu.datamigration.backup.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical list layout without predictive item animations, so a list whose rows are swapped
 * wholesale (notifyDataSetChanged) does not trip RecyclerView's consistency checks.
 */
public class NpaLinearLayout extends LinearLayoutManager {
    public NpaLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
