package vmsg;

import android.content.Context;

import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Reads a backup's sms.vmsg from a stream (a plain file or an entry of the record's zip) and
 * restores its messages through the code-link VMSG parser, which reads the same format.
 */
public class VMsgParser extends app.vmsg.VMsgParser {
    public volatile boolean cancelled;

    /** A null stream (the record has no sms.vmsg) fails as a missing file. */
    public VMsgParser(Context context, String filePath, InputStream in)
            throws UnsupportedEncodingException, FileNotFoundException {
        super(context, null);
        if (in == null) {
            throw new FileNotFoundException(filePath);
        }
        this.filePath = filePath;
        this.reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
        if (DeviceUtil.isNativeSystem()) {
            loadColumnNames();
        }
    }

    /** Counts the complete BEGIN:VMSG ... END:VMSG blocks of the stream (up to a read error) and closes it. */
    public int getEntryCount(InputStream in) {
        messageCount = 0;
        if (in == null) {
            return messageCount;
        }
        try (BufferedReader counter = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"))) {
            boolean found = false;
            String line;
            while ((line = counter.readLine()) != null) {
                line = line.toUpperCase().trim();
                if ("BEGIN:VMSG".equals(line)) {
                    found = true;
                } else if ("END:VMSG".equals(line) && found) {
                    messageCount++;
                    found = false;
                }
            }
        } catch (IOException e) {
            Logger2.printException("VMsgParser", e);
        }
        return messageCount;
    }

    public void loadExistingSmsKeys() {
        cacheAllUuids();
    }

    public void loadSmsDateAddress() {
        cacheDatesAndAddresses();
    }

    public void parseVMsg() {
        parseAll();
    }

    @Override
    public boolean restoreEntry(int index) {
        return !cancelled && super.restoreEntry(index);
    }

    public void cancel() {
        cancelled = true;
    }

    /** Writes the messages still waiting for a batch, then releases the stream and caches. */
    @Override
    public void close() {
        commitPendingOperations();
        pendingOperations.clear();
        super.close();
    }
}
