/*
 * Marks MmsPdu failures as a BackupException; constructors leave the action unset.
 */
package com.meizu.datamigration.backup.exception;

public class MmsPduException extends BackupException {

    public MmsPduException() {
        super();
    }

    public MmsPduException(String detailMessage) {
        super(detailMessage);
    }
}
