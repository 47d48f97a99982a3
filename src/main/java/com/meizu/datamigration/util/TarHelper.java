/*
 * Writes one archive entry's payload from a stream into a file, creating parent directories first
 * and reporting progress after each chunk. isEofEntry tests an entry's name against the fixed
 * end-marker name.
 */
package com.meizu.datamigration.util;

import app.batch.FileProgress;
import kb.TarEntry;
import app.migration.session.DebugLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TarHelper {

    private static final String TAG = "TarHelper";

    private static final String EOF_TAG = ".MigrationEOF/";

    public final int minBufferSize = 1048576;
    public final int maxArchiveSize = 10485760;
    public final int chunkSize = 512 * 1024;
    /**
     * Allocated once per instance at 512 KiB and reused by every generateTarFile call on that
     * instance.
     */
    public byte[] chunkBuffer;

    public TarHelper() {
        this.chunkBuffer = new byte[chunkSize];
    }

    public static boolean isEofEntry(TarEntry entry) {
        return EOF_TAG.equals(entry.getName());
    }

    public boolean generateTarFile(InputStream source, TarEntry entry, String path,
                                   FileProgress.ProgressCallback callback) {
        int index = path.lastIndexOf(File.separator);
        // Index 0 means the only separator is the leading one, as in "/a.tar", so no directory is
        // created.
        if (index > 0) {
            String dirPath = path.substring(0, index);
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        }

        MigrationLog.logDebugTagged(TAG, "generate tar file :" + path);
        DebugLogger.log("generate > " + path);

        long writeSize = 0;
        long chunkLen;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            long totalSize = entry.getSize();
            fos = new FileOutputStream(path);
            bos = new BufferedOutputStream(fos);
            while (writeSize < totalSize) {
                // Each read requests at most 512 KiB and never goes past the entry size; for
                // 1,200,000 bytes, full reads request 524,288, then 524,288, then 151,424.
                chunkLen = totalSize - writeSize;
                if (chunkLen > chunkSize) {
                    chunkLen = chunkSize;
                }
                int readBytes = source.read(chunkBuffer, 0, (int) chunkLen);
                // Reaching end of stream before the entry size returns false and leaves the
                // partial file on disk.
                if (readBytes < 0) return false;
                bos.write(chunkBuffer, 0, readBytes);
                writeSize += readBytes;

                // Reports the bytes of this read, which can be fewer than requested.
                callback.onProgress(readBytes);
                bos.flush();
            }
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "generateTarFile Exception : " + e);
            return false;
        } finally {
            try {
                if (bos != null) bos.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
                MigrationLog.logErrorTagged(TAG, "IO close Exception : " + e);
            }
        }
        // A zero-size entry skips the loop, leaves an empty file and returns true.
        return true;
    }
}
