/*
 * Marks VCard failures as a BackupException; constructors leave the action unset.
 */
package com.meizu.datamigration.backup.exception;

public class VCardException extends BackupException {
    public VCardException() {
        super();
    }

    public VCardException(String detailMessage) {
        super(detailMessage);
    }
}
