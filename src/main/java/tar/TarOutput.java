package tar;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kb.TarEntry;

/**
 * Writes tar entries onto the link's stream: header block, the entry's bytes as the caller writes
 * them, then zero padding to the next 512-byte block when the next entry starts.
 * The stream stays open (the migration marks its end with a ".MigrationEOF/" entry).
 */
public class TarOutput extends FilterOutputStream {

    private long remaining;
    private long written;

    public TarOutput(OutputStream out) {
        super(out);
    }

    public void putNextEntry(TarEntry entry) throws IOException {
        closeEntry();
        out.write(entry.toHeader());
        remaining = entry.getSize();
        written = 0;
    }

    /** An entry with no data to follow (a folder). */
    public void writeSource(TarEntry entry) throws IOException {
        putNextEntry(entry);
        closeEntry();
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (len > remaining) {
            throw new IOException("entry overflow: " + len + " bytes, " + remaining + " left");
        }
        out.write(b, off, len);
        remaining -= len;
        written += len;
    }

    /** Ends the current entry: bytes still missing (a file that ended early) become zeros, then padding. */
    public void closeEntry() throws IOException {
        while (remaining > 0) {
            int n = (int) Math.min(remaining, TarEntry.HEADER_SIZE);
            write(new byte[n], 0, n);
        }
        int pad = (int) (written % TarEntry.HEADER_SIZE);
        if (pad > 0) {
            out.write(new byte[TarEntry.HEADER_SIZE - pad]);
        }
        written = 0;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }
}
