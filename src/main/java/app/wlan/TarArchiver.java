package app.wlan;

import app.batch.FileProgress;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.SourceFactory;
import tar.TarOutput;

import java.io.File;
import java.io.IOException;

/**
 * Functions that are common for archivers.
 */
public abstract class TarArchiver {

    public static okio.Buffer buffer = new okio.Buffer();

    /**
     * Writes the given file below the given root folder to the tar output.
     * @param rootFolder
     * @param out
     * @param srcFile
     * @param progress
     * @param transportType
     * @return true if write-out was successful; false otherwise.
     */
    public abstract boolean writeArchive(String rootFolder, 
            TarOutput out, File srcFile, 
            FileProgress.ProgressCallback progress,
            int transportType) 
            throws IOException;

    /**
     * Writes out the final, end-of-archive marker: a temporary
     * ".MigrationEOF/" folder that is deleted again afterwards.
     * 
     * @param rootFolder
     * @param out
     * @param progress
     * @param transportType
     * @return always true
     * @throws IOException 
     */
    public boolean writeEndMarker(String rootFolder,
            TarOutput out, 
            FileProgress.ProgressCallback progress,
            int transportType)
            throws IOException {
        MigrationLog.logDebugTagged(LOG_TAG, "tar the last entry !");
        // The trailing slash in both the path and the entry name marks the entry as a folder. The
        // folder is created only so that there is a real file to hand to the source factory.
        String eofFolder = rootFolder + File.separator + ".MigrationEOF/";
        File eofFile = new File(eofFolder);
        eofFile.mkdirs();
        out.writeSource(SourceFactory.createFileSource(transportType, eofFile, ".MigrationEOF/"));
        out.flush();
        // Clean up.
        eofFile.delete();
        return true;
    }
    
    private static final String LOG_TAG = "TarCommon";
}
