/*
 * Checked exception with an optional message; the no-argument form uses an empty string.
 */
package com.meizu.datamigration.backup.model.calendar.valv1;

public class RecurrencePatternException extends Exception {

    public RecurrencePatternException() {
        this("");
    }

    public RecurrencePatternException(String msg) {
        super(msg);
    }
}
