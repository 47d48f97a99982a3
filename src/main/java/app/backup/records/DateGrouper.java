package app.backup.records;

import android.content.Context;

import com.meizu.datamigration.backup.data.RecordItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Turns the records (newest first) into list rows: a header row each time the month changes,
 * then the records of that month.
 */
public class DateGrouper {
    public static List<ListRow> groupByMonth(List<RecordItem> records, Context context) {
        List<ListRow> rows = new ArrayList<>();
        SimpleDateFormat dayOfWeek = new SimpleDateFormat("EEEE", Locale.getDefault());
        String month = null;
        for (RecordItem record : records) {
            if (record == null) {
                continue;
            }
            String recordMonth = record.getYear() + "-" + record.getMonth();
            if (!recordMonth.equals(month)) {
                month = recordMonth;
                rows.add(new ListRow(recordMonth, null, null));
            }
            Long time = record.getTime();
            rows.add(new ListRow(null, record, time == null ? "" : dayOfWeek.format(new Date(time))));
        }
        return rows;
    }
}
