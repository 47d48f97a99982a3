package kb;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * One entry of the migration tar stream (ustar header of 512 bytes): built from a file to send,
 * or parsed from a received header block.
 */
public class TarEntry {

    public static final int HEADER_SIZE = 512;

    private final String name;
    private final long size;
    private final long modTime;
    private final boolean directory;
    private final File file;

    public TarEntry(File file, String name) {
        this.file = file;
        this.directory = file.isDirectory() || name.endsWith("/");
        this.name = directory && !name.endsWith("/") ? name + "/" : name;
        this.size = directory ? 0 : file.length();
        this.modTime = file.lastModified() / 1000;
    }

    /** Parses a received header block. */
    public TarEntry(byte[] header) {
        this.file = null;
        String n = field(header, 0, 100);
        String prefix = field(header, 345, 155);
        this.name = prefix.isEmpty() ? n : prefix + "/" + n;
        this.size = octal(header, 124, 12);
        this.modTime = octal(header, 136, 12);
        this.directory = header[156] == '5' || name.endsWith("/");
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public boolean isDirectory() {
        return directory;
    }

    public File getFile() {
        return file;
    }

    /** The header block; a name over 100 bytes is split at a '/' into prefix and name. */
    public byte[] toHeader() {
        byte[] h = new byte[HEADER_SIZE];
        byte[] full = name.getBytes(StandardCharsets.UTF_8);
        String n = name;
        String prefix = "";
        if (full.length > 100) {
            int cut = name.lastIndexOf('/', name.length() - 2);
            while (cut > 0 && (name.substring(cut + 1).getBytes(StandardCharsets.UTF_8).length > 100
                    || name.substring(0, cut).getBytes(StandardCharsets.UTF_8).length > 155)) {
                cut = name.lastIndexOf('/', cut - 1);
            }
            if (cut <= 0) {
                throw new IllegalArgumentException("tar entry name too long: " + name);
            }
            prefix = name.substring(0, cut);
            n = name.substring(cut + 1);
        }
        put(h, 0, 100, n.getBytes(StandardCharsets.UTF_8));
        put(h, 100, 8, octalBytes(directory ? 0755 : 0644, 7));
        put(h, 108, 8, octalBytes(0, 7));
        put(h, 116, 8, octalBytes(0, 7));
        put(h, 124, 12, octalBytes(size, 11));
        put(h, 136, 12, octalBytes(modTime, 11));
        h[156] = (byte) (directory ? '5' : '0');
        put(h, 257, 6, "ustar\0".getBytes(StandardCharsets.US_ASCII));
        put(h, 263, 2, "00".getBytes(StandardCharsets.US_ASCII));
        put(h, 345, 155, prefix.getBytes(StandardCharsets.UTF_8));
        for (int i = 148; i < 156; i++) {
            h[i] = ' ';
        }
        long sum = 0;
        for (byte b : h) {
            sum += b & 0xff;
        }
        put(h, 148, 8, octalBytes(sum, 6));
        h[154] = 0;
        h[155] = ' ';
        return h;
    }

    private static void put(byte[] h, int off, int len, byte[] src) {
        System.arraycopy(src, 0, h, off, Math.min(len, src.length));
    }

    private static byte[] octalBytes(long v, int digits) {
        String s = Long.toOctalString(v);
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < digits; i++) {
            sb.append('0');
        }
        return (sb.append(s).toString() + "\0").getBytes(StandardCharsets.US_ASCII);
    }

    private static String field(byte[] h, int off, int len) {
        int end = off;
        while (end < off + len && h[end] != 0) {
            end++;
        }
        return new String(h, off, end - off, StandardCharsets.UTF_8);
    }

    private static long octal(byte[] h, int off, int len) {
        long v = 0;
        for (int i = off; i < off + len; i++) {
            byte b = h[i];
            if (b == 0 || b == ' ') {
                if (v != 0) break;
                continue;
            }
            v = (v << 3) + (b - '0');
        }
        return v;
    }

    @Override
    public String toString() {
        return "TarEntry{" + name + ", " + size + "}";
    }
}
