package logbackup;

import com.elvishew.xlog.printer.file.backup.BackupStrategy;

import java.io.File;

/**
 * Starts a new migration log file once the current one passes 10 MB.
 */
public class LogBackupStrategy implements BackupStrategy {

    private static final long MAX_SIZE = 10L * 1024 * 1024;

    @Override
    public boolean shouldBackup(File file) {
        return file.length() > MAX_SIZE;
    }
}
