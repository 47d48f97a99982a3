/*
 * Renders one row of a backup record list: either a year-month header, or a record entry with day,
 * weekday, content summary, size and a checkbox. Child views are found in onFinishInflate, so the
 * view must be inflated from XML before bindItem runs. A record row gives the record a weak
 * reference to this view's Handler, through which a later message fills the summary line.
 * buildContentText turns content ids into a short readable list for both the row and that summary.
 */
package com.meizu.datamigration.backup.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.meizu.R;

import app.backup.records.ListRow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class RecordItemView extends LinearLayout {
    public Context context;
    public TextView yearMonthView;

    public TextView dayView;
    public TextView dayOfWeekView;
    public TextView contentView;
    public TextView summaryView;
    public TextView sizeView;
    public CheckBox checkBox;

    public RecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bindItem(ListRow row) {
        // A non-null header makes this a section header: only the header text shows, and all
        // record fields are hidden.
        if (row.getHeader() == null) {
            yearMonthView.setVisibility(GONE);
            dayView.setVisibility(VISIBLE);
            dayOfWeekView.setVisibility(VISIBLE);
            contentView.setVisibility(VISIBLE);
            sizeView.setVisibility(VISIBLE);
            checkBox.setVisibility(VISIBLE);
            // Parsing to int drops leading zeros, so a day of "05" shows as 5; a non-numeric day
            // throws NumberFormatException.
            dayView.setText(String.valueOf(Integer.parseInt(row.getRecord().getDay())));
            dayOfWeekView.setText(row.getDayOfWeek());
            contentView.setText(buildContentText(row.getRecord().getContentIds()));
            sizeView.setText(row.getRecord().getRecordSize());
            // Held weakly, so a record that outlives this row does not keep the view reachable.
            row.getRecord().setHandler(new WeakReference<>(handler));
        } else {
            yearMonthView.setVisibility(VISIBLE);
            dayView.setVisibility(GONE);
            dayOfWeekView.setVisibility(GONE);
            contentView.setVisibility(GONE);
            sizeView.setVisibility(GONE);
            checkBox.setVisibility(GONE);
            yearMonthView.setText(row.getHeader());
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the view.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            Bundle data = msg.getData();
            // Only what == 0 is handled: the bundle's size and content list become "<size>
            // <content text>" in the summary. Other codes are ignored.
            if (what == 0) {
                String size = data.getString("size");
                ArrayList<Integer> integerArrayList = data.getIntegerArrayList("content");
                StringBuilder builder = new StringBuilder(size).append("  ").append(buildContentText(integerArrayList));
                summaryView.setText(builder);
            }
        }
    };

    @SuppressLint("StringFormatMatches")
    public final String buildContentText(ArrayList<Integer> contentIds) {
        // A null list yields an empty string. An empty list does too, since both the loop and the
        // count suffix are skipped.
        if (contentIds == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Locale locale = getResources().getConfiguration().locale;
        // 最多列出前两项，其余以数量表示
        int listCount = contentIds.size() > 2 ? 2 : contentIds.size();
        for (int i = 0; i < listCount; i++) {
            String contentText = "";
            int contentType = contentIds.get(i);
            // Ids 0–4 index the item_system_setting array. Any other id that
            // RecordItem.isRecordContentType accepts is itself a string resource id; the rest stay
            // empty and are logged.
            if (isSystemContentType(contentType)) {
                contentText = context.getResources().getStringArray(R.array.item_system_setting)[contentType];
            } else if (RecordItem.isRecordContentType(contentType)) {
                contentText = context.getResources().getString(contentType);
            } else {
                Logger2.log("RecordItemView", "getRecordContentName " + contentType + " valid " + RecordItem.isRecordContentType(contentType));
            }
            // In English, every item after the first gets its first character lowercased, unless
            // it is sms, mms or type 0. Only the first character of the text is changed.
            if (i != 0 && locale.getLanguage().equals("en")) {
                if (contentType != R.string.sms && contentType != R.string.mms && contentType != 0
                        && !contentText.isEmpty()) {
                    contentText = Character.toLowerCase(contentText.charAt(0)) + contentText.substring(1);
                }
            }
            // The last listed name gets no separator after it.
            if (i == listCount - 1) {
                builder.append(contentText);
                break;
            }
            builder.append(contentText);
            builder.append(context.getResources().getString(R.string.backup_record_item_separtor));
        }
        if (listCount < contentIds.size()) {
            builder.append(context.getResources().getString(R.string.backup_record_num, contentIds.size()));
        }
        return builder.toString();
    }

    /**
     * Covers ids 0 through 4 inclusive, so item_system_setting needs at least five entries.
     */
    public final boolean isSystemContentType(int contentType) {
        return contentType == 0 || contentType == 1 || contentType == 2 || contentType == 3 || contentType == 4;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        yearMonthView = findViewById(R.id.year_month_tv);
        dayView = findViewById(R.id.day_tv);
        dayOfWeekView = findViewById(R.id.day_of_week_tv);
        contentView = findViewById(R.id.content_tv);
        sizeView = findViewById(R.id.size_tv);
        // The summary and checkbox use framework ids, so the inflated layout must declare
        // android:id/summary and android:id/checkbox.
        summaryView = findViewById(android.R.id.summary);
        checkBox = findViewById(android.R.id.checkbox);
    }
}
