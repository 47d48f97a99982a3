package checksum;

import zip.ZipException2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a ChecksumSession so that bytes read through it also reach the session's counter, and
 * closing checks the result.
 */
public class ChecksumInputStream extends InputStream {
    public ChecksumSession stream;

    public ChecksumInputStream(ChecksumSession inputStream) {
        this.stream = inputStream;
    }

    @Override
    public int available() throws IOException {
        return this.stream.available();
    }

    @Override
    public void close() throws IOException {
        closeAndVerify(false);
    }

    /**
     * When nonverify is true the stream is closed without a check. A ZipException2 from close or
     * verify is rethrown as an IOException that keeps only the message.
     */
    public void closeAndVerify(boolean nonverify) throws IOException {
        try {
            this.stream.close();
            if (!nonverify && this.stream.getCounter() != null) {
                this.stream.getCounter().verify();
            }
        } catch (ZipException2 e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public int read() throws IOException {
        int b = this.stream.read();
        if (b != -1 && this.stream.getCounter() != null) {
            this.stream.getCounter().countBytes(b);
        }
        return b;
    }

    @Override
    public long skip(long count) throws IOException {
        return this.stream.skip(count);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Only the n bytes actually read feed the checksum. A return of -1 or 0 leaves it
        // untouched.
        int n = this.stream.read(b, off, len);
        if (n > 0 && this.stream.getCounter() != null) {
            this.stream.getCounter().updateChecksum(b, off, n);
        }
        return n;
    }
}
