/*
 * Builds a vertical header in code: a backup image, then a centered title, then a centered
 * subtitle, stacked in the order initViews adds them. The constructor runs initViews, so the icon,
 * title and subtitle fields are set before any caller can reach setTexts. The icon is sized from
 * the device's real display pixels, while the two text views get fixed sizes, fonts and theme
 * colors.
 */
package com.meizu.datamigration.backup.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.datamigration.meizu.R;

import app.action.ui.UiUtils;

/**
 * 备份记录的顶部View
 */
public class BackupRecordTopView extends LinearLayout {
    public ImageView icon;

    public TextView title;
    public TextView subtitle;

    public BackupRecordTopView(Context context, AttributeSet attrs) {
        // Passes a zero default style attribute so that both constructors end in initViews.
        this(context, attrs, 0);
    }

    public BackupRecordTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        // The add calls below fix the top-to-bottom order: icon, title, subtitle.
        setOrientation(VERTICAL);
        addIcon();
        addTitle();
        addSubtitle();
    }

    public final void addSubtitle() {
        // Both margins come from UiUtils.dpToPx: 12 above separates the subtitle from the title,
        // and 24 below closes the header.
        int topMargin = UiUtils.dpToPx(getContext(), 12f);
        int bottomMargin = UiUtils.dpToPx(getContext(), 24f);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, topMargin, 0, bottomMargin);
        subtitle = new TextView(getContext());
        subtitle.setLayoutParams(params);
        subtitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        subtitle.setTextSize(14f);
        subtitle.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        subtitle.setTextColor(getResources().getColor(R.color.fd_sys_color_on_surface_variant_default));
        subtitle.setIncludeFontPadding(false);
        // Auto-sizing exists only from API 26. There it is set to a 9 to 12 range in 2-step
        // increments, where unit 2 is TypedValue.COMPLEX_UNIT_SP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            subtitle.setAutoSizeTextTypeUniformWithConfiguration(9, 12, 2, 2);
        }
        addView(subtitle);
    }

    public final void addTitle() {
        int topMargin = UiUtils.dpToPx(getContext(), 24f);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, topMargin, 0, 0);
        title = new TextView(getContext());
        title.setLayoutParams(params);
        title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        title.setTextSize(19f);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        title.setTextColor(getResources().getColor(R.color.fd_sys_color_on_surface_default));
        addView(title);
    }

    public final void addIcon() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize reports the whole display in pixels, not just the app window.
        wm.getDefaultDisplay().getRealSize(point);
        int width = point.x;
        int height = point.y;
        // 小屏幕上图标取屏幕宽度的一半
        int sideLength;
        // Both limits must hold. A 540 x 1200 display gives a 270 px square, while 1080 x 2400
        // falls back to WRAP_CONTENT and the drawable's own size.
        if (width <= 600 && height <= 1300) {
            sideLength = (int) (0.5f * width);
        } else {
            sideLength = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        LayoutParams iconParams = new LayoutParams(sideLength, sideLength);
        icon = new ImageView(getContext());
        icon.setLayoutParams(iconParams);
        icon.setImageResource(R.drawable.backup_record_top_icon);
        addView(icon);
    }

    /**
     * Sets both texts in one call; TextView shows a null text as empty.
     */
    public void setTexts(String titleText, String subTitleText) {
        title.setText(titleText);
        subtitle.setText(subTitleText);
    }
}
