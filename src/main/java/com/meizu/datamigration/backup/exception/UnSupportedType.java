/*
 * Checked exception outside BackupException, so it holds only an optional message, never an
 * action.
 */
package com.meizu.datamigration.backup.exception;

public class UnSupportedType extends Exception {
    private static final long serialVersionUID = -754697187841581098L;

    public UnSupportedType() {
        super();
    }

    public UnSupportedType(String detailMessage) {
        super(detailMessage);
    }
}
