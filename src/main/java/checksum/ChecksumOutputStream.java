package checksum;

import java.util.zip.Checksum;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Every write overload goes through write(byte[], int, int), so each byte is checksummed and
 * counted once.
 */
public class ChecksumOutputStream extends CountingOutputStream {
    public ChecksumOutputStream(OutputStream out, Checksum checksum) {
        super(out, checksum);
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The checksum and count are updated before the bytes reach the underlying stream, so they
        // include bytes whose write then throws.
        this.checksum.update(b, off, len);
        countBytes(len);
        super.write(b, off, len);
    }
}
