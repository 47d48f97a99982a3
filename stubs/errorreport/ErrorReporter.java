// Stand-in for the vendor error-report SDK that MigrationLog hands errors to (not served): it keeps
// the reports in this process's log only.
package errorreport;

import android.util.Log;

public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void reportError(String message, Throwable error) {
        Log.w("ErrorReporter", message, error);
    }
}
