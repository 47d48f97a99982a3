package kb;

import java.io.File;

/**
 * The tar entry SourceFactory builds for the other source type; the same header layout.
 */
public class ArchiveEntrySource extends TarEntry {

    public ArchiveEntrySource(File file, String name) {
        super(file, name);
    }

    public ArchiveEntrySource(byte[] header) {
        super(header);
    }
}
