/*
 * Marks Mms failures as a BackupException; constructors leave the action unset.
 */
package com.meizu.datamigration.backup.exception;

public class MmsException extends BackupException {
    public MmsException() {
        super();
    }

    public MmsException(String detailMessage) {
        super(detailMessage);
    }
}
