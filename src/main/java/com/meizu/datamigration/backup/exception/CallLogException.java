/*
 * Marks CallLog failures as a BackupException; constructors leave the action unset.
 */
package com.meizu.datamigration.backup.exception;

public class CallLogException extends BackupException {

    public CallLogException() {
        super();
    }

    public CallLogException(String detailMessage) {
        super(detailMessage);
    }
}
