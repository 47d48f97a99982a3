package app.icloud.error;

/**
 * A VMSG (SMS backup) text that does not follow the format: unknown box, lock, read state or
 * version, or a missing BEGIN/END line.
 */
public class VMsgFormatException extends Exception {

    public VMsgFormatException(String message) {
        super(message);
    }
}
