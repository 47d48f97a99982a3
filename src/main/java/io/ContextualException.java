/*
 * Unchecked exception that collects newline-terminated context lines and prints them after the
 * usual stack trace. wrap reuses an instance that is already contextual, so repeated wrapping adds
 * lines to one object instead of nesting new ones.
 */
package io;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ContextualException extends RuntimeException {
    private StringBuffer context;

    /**
     * A cause that is not contextual is wrapped first and lends its message; str is then appended
     * to whichever instance is returned.
     */
    public static ContextualException wrap(Throwable cause, String str) {
        if (!(cause instanceof ContextualException)) {
            cause = new ContextualException(cause);
        }
        ((ContextualException) cause).appendContext(str);
        return (ContextualException) cause;
    }

    public ContextualException(String message) {
        this(message, null);
    }

    public ContextualException(Throwable cause) {
        this(null, cause);
    }

    public ContextualException(String message, Throwable cause) {
        // With no message given, the cause's message is used; when both are null the message stays
        // null.
        super(message == null ? cause != null ? cause.getMessage() : null : message, cause);
        // Copies the cause's accumulated context so the new exception starts with the earlier
        // lines.
        if (cause instanceof ContextualException) {
            String causeContext = ((ContextualException) cause).context.toString();
            this.context = new StringBuffer(causeContext.length() + 200);
            this.context.append(causeContext);
            return;
        }
        this.context = new StringBuffer(200);
    }

    /**
     * A null line throws NullPointerException. A missing trailing newline is added, so "a" is
     * stored as "a\n" while "b\n" is stored unchanged.
     */
    public void appendContext(String str) {
        if (str != null) {
            this.context.append(str);
            if (!str.endsWith("\n")) {
                this.context.append('\n');
                return;
            }
            return;
        }
        throw new NullPointerException("str == null");
    }

    @Override
    public void printStackTrace(PrintStream printStream) {
        // The context lines appear only here, after the standard trace, and are not part of
        // getMessage.
        super.printStackTrace(printStream);
        printStream.println(this.context);
    }

    @Override
    public void printStackTrace(PrintWriter printWriter) {
        super.printStackTrace(printWriter);
        printWriter.println(this.context);
    }
}
