package app.batch;

/**
 * Bytes of one file that went over the link, handed to the batch that counts them.
 */
public class FileProgress {

    public long bytes;
    public long size;

    /** Gets the bytes of each chunk written (a batch counts them into its progress). */
    public interface ProgressCallback {
        void onProgress(long bytes);
    }
}
