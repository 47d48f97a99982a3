/*
 * Marks VMsg failures as a BackupException; constructors leave the action unset.
 */
package com.meizu.datamigration.backup.exception;

public class VMsgException extends BackupException {
    public VMsgException() {
        super();
    }

    public VMsgException(String detailMessage) {
        super(detailMessage);
    }
}
