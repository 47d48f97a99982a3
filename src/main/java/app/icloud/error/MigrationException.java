/*
 * Checked exception for migration failures, built with or without a message.
 */
package app.icloud.error;

public class MigrationException extends Exception {

    public MigrationException() {

    }

    public MigrationException(final String message) {
        super(message);
    }
}
