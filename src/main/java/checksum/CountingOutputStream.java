package checksum;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Checksum;

/**
 * Output stream that keeps a checksum and a count of the bytes written through it; subclasses feed
 * both before handing the bytes on.
 */
public class CountingOutputStream extends FilterOutputStream {
    protected final Checksum checksum;
    private long count;

    public CountingOutputStream(OutputStream out, Checksum checksum) {
        super(out);
        this.checksum = checksum;
    }

    protected void countBytes(long n) {
        count += n;
    }

    public long getCount() {
        return count;
    }

    public Checksum getChecksum() {
        return checksum;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
