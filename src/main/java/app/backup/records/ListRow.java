package app.backup.records;

import com.meizu.datamigration.backup.data.RecordItem;

/**
 * One row of the record list: a month header (header set, no record) or a record with its day of
 * the week.
 */
public class ListRow {
    public final String header;
    public final RecordItem record;
    public final String dayOfWeek;

    public ListRow(String header, RecordItem record, String dayOfWeek) {
        this.header = header;
        this.record = record;
        this.dayOfWeek = dayOfWeek;
    }

    public String getHeader() {
        return header;
    }

    public RecordItem getRecord() {
        return record;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public boolean isShowHeader() {
        return header != null;
    }
}
