/*
 * Checked exception that carries a message, a cause, or both, passing each straight to the
 * matching Exception constructor.
 */
package com.meizu.datamigration.backup.model.calendar.valv1;

public class ConverterException extends java.lang.Exception {

    public ConverterException(String msg) {
        super(msg);
    }

    public ConverterException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ConverterException(Throwable cause) {
        super(cause);
    }
}
