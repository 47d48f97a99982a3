/*
 * Keeps one process-wide list of RecordItem entries behind a single lock; static methods add to it
 * without duplicates, search it by record directory and empty it. The private constructor leaves
 * sRecordList as the only instance.
 */
package com.meizu.datamigration.backup.data;

import java.util.ArrayList;

public final class RecordList extends ArrayList<RecordItem> {

    private static final long serialVersionUID = 1L;
    private static RecordList sRecordList = new RecordList();
    private static final Object readWriteBlock = new Object();

    private RecordList() {
    }
    
    public static void cacheAllRecord(RecordItem record) {
        synchronized (readWriteBlock) {
            // Duplicates are judged by RecordItem.equals through contains.
            if (!sRecordList.contains(record)) {
                sRecordList.add(record);
            }
        }
    }

    public static void clearAllRecord() {
        synchronized (readWriteBlock) {
            if (null != sRecordList) {
                sRecordList.clear();
                sRecordList.trimToSize();
            }
        }
    }
    
    public static RecordItem findRecordByFileName(String fullName) {
        RecordItem tempRecord = null;
        synchronized (readWriteBlock) {
            // Scans every entry without stopping, so the last record whose directory equals
            // fullName wins; null entries are skipped, and a null fullName throws.
            for (RecordItem record : sRecordList) {
                if (null != record) {
                    if (fullName.equals(record.getRecordDir())) {
                        tempRecord = record;
                    }
                }
            }
        }
        return tempRecord;
    }
}
