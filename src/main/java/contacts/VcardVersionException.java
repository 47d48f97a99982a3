package contacts;

/**
 * A vCard of another version than the restorer reads; the message ends with ": <version> !" so a
 * caller can pick the matching restorer.
 */
public class VcardVersionException extends Exception {
    public VcardVersionException(String version) {
        super("Incompatible vCard version: " + version + " !");
    }
}
