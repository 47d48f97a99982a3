/*
 * Inflates the completion layout into this LinearLayout during construction and keeps references
 * to its message, time and animation views for callers to fill in.
 */
package com.meizu.datamigration.backup.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.datamigration.meizu.R;

public class CompleteLayout extends LinearLayout {
    public CompleteLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompleteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context);
    }

    public TextView messageView;
    public TextView timeView;
    public ImageView animView;

    /**
     * Copies the backup_success typed array into plain resource ids, using -1 for any entry that
     * is not a resource reference, and recycles the array before returning.
     */
    private int[] getRes() {
        Resources res = getResources();
        TypedArray ar = res.obtainTypedArray(R.array.backup_success);
        int len = ar.length();
        int[] resIds = new int[len];
        for (int i = 0; i < len; i++) {
            resIds[i] = ar.getResourceId(i, -1);
        }
        ar.recycle();
        return resIds;
    }

    public final void inflateView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.mzbackup_complete_lay, this, true);
        messageView = findViewById(R.id.complete_msg_tv);
        timeView = findViewById(R.id.complete_time_tv);
        animView = findViewById(R.id.complete_anim_img);
    }


}
