package app.icloud.error;

/**
 * A record that could not be read or turned into the exchange format.
 */
public class ICloudException extends Exception {

    public ICloudException(String message) {
        super(message);
    }
}
