/*
 * Checked exception for backup failures that can carry the ActionBase during which it arose. Only
 * the ActionBase constructor or setExceptionAction set it, so getExceptionAction returns null for
 * exceptions built from a message or cause alone. The CallLog, Mms, MmsPdu, VCard and VMsg
 * exceptions extend it.
 */
package com.meizu.datamigration.backup.exception;

import com.meizu.datamigration.backup.controll.ActionBase;

public class BackupException extends Exception {

    private static final long serialVersionUID = 1L;
    private ActionBase mExceptionAction;

    public BackupException() {
        super();
    }
    
    public BackupException(ActionBase action) {
        super();
        mExceptionAction = action;
    }

    public BackupException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BackupException(String detailMessage) {
        super(detailMessage);
    }

    public BackupException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public ActionBase getExceptionAction() {
        return mExceptionAction;
    }

    public void setExceptionAction(ActionBase action ) {
        mExceptionAction = action;
    }
}
