/*
 * Backs up the device's SMS messages into an sms.vmsg file and restores them from one, and
 * supplies quoted-printable and charset helpers for the vMessage text. For backup, VMsgComposer
 * supplies rows from a cursor and each is written as one vMessage block. For restore, VMsgParser
 * reads a stream from openVmsgStream, which is a zip entry or a plain file. countItems and
 * countFiles build the composer or parser, and backupToPath and parseAndRestore reuse them if they
 * already exist. Both paths share the stopped flag and the progressCount and failureCount
 * counters, and a run where those counters add up to the total while progressCount is positive
 * ends in BackupException.
 */
package vmsg;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.datamigration.backup.controll.ActionBase;
import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.ui.SimCardDialog;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.SystemUtils;
import com.meizu.datamigration.backup.utils.UsageStatsUtils;
import com.meizu.datamigration.meizu.R;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import com.meizu.datamigration.backup.exception.BackupException;
import net.lingala.zip4j.ZipFile;
import restore.SmsRestoreSetup;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VMsgAction extends ActionBase {
    /**
     * Built by countItems or lazily by backupToPath; it holds an open cursor until close() in
     * backupToPath's finally block.
     */
    public VMsgComposer composer = null;
    public VMsgParser reader = null;
    /**
     * Caches the zip header of the SMS entry after the first lookup, so later calls to
     * openVmsgStream open a new stream from that header without searching the archive again.
     */
    public FileHeader smsEntry = null;
    /**
     * Filled only by loadSimIds, in the iteration order of progressView.getSmsTypes(). It stays
     * null when SystemUtils.isEnabled() is false at construction.
     */
    public int[] simids;

    public VMsgAction(Context context, RecordItem record, ItemInfo itemInfo, ItemContentViewData progressView) {
        super(context, record, itemInfo, progressView);

        this.actionType = R.string.sms;

        // The SIM ids are read once, at construction. A later change to the selected SMS types is
        // not seen by simids.
        if (SystemUtils.isEnabled()) {
            loadSimIds();
        }
    }

    @Override
    public int countItems() throws BackupException {
        // An empty type set selects every message. Otherwise the composer queries only the SIMs
        // listed in simids.
        if (progressView.getSmsTypes().isEmpty()) {
            composer = new VMsgComposer(context);
        } else {
            composer = new VMsgComposer(context, simids);
        }
        return composer.getCount();
    }

    @Override
    public int countFiles() throws BackupException {
        try {
            String path = itemInfo.getBaseFileDir() + File.separator
                    + "sms.vmsg";
            // The parser gets one stream here, and getEntryCount below gets a second, newly opened
            // stream from openVmsgStream rather than reusing the first.
            reader = new VMsgParser(context, path, openVmsgStream());
        } catch (UnsupportedEncodingException e) {
            Logger2.debug("VMsgAction", "getRecoverCount -> " + e);
            throw new BackupException(this);
        } catch (FileNotFoundException e) {
            Logger2.debug("VMsgAction", "getRecoverCount -> " + e);
            throw new BackupException(this);
        }
        // The parser stays in the reader field, so a later parseAndRestore reuses it instead of
        // building a new one.
        return reader.getEntryCount(openVmsgStream());
    }

    @Override
    public void setPaused(boolean pausing) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(UsageStatsUtils.PROPERTY_COUNT,
                String.valueOf(cachedResult));
        // Sends a usage event with cachedResult as its count. true logs a backup event and false
        // logs a recover event.
        if (pausing) {
            UsageStatsUtils.onEventWithProperties(
                    UsageStatsUtils.ACTION_BACKUP_SMS,
                    UsageStatsUtils.PAGE_BACKUP, properties);
        } else {
            UsageStatsUtils.onEventWithProperties(
                    UsageStatsUtils.ACTION_RECOVER_SMS,
                    UsageStatsUtils.PAGE_RECOVER, properties);
        }
    }

    @Override
    public void prepare() throws BackupException {
        Logger2.debug("VMsgAction", ">>>>>siminfo = " + progressView.getSmsTypes());
        // Backup always writes under the record directory, inside its Sms subfolder.
        backupToPath(context, recordItem.getRecordDir());
    }

    @Override
    public void execute() throws BackupException {
        // Restore reads from the item's base directory. restoreFromPath adds the sms.vmsg file
        // name.
        restoreFromPath(context, itemInfo.getBaseFileDir());
    }

    @Override
    public void stop() {
        super.stop();
        // Cancels the parser so that a running restore can end. Backup sees the same stop through
        // the stopped flag checked in its loop.
        if (reader != null) {
            reader.cancel();
        }
    }

    public final void backupToPath(Context context, String path)
            throws BackupException {
        int total = 0;
        Logger2.debug("VMsgAction", ">>>>> sms backup path:" + path);

        String smsPath = path + File.separator + "Sms";
        String filePath = smsPath + File.separator + "sms.vmsg";
        int count = 0;
        Writer smsfileWriter = null;
        try {
            // add for create composer only once.
            if (this.composer == null) {
                if (progressView.getSmsTypes().isEmpty()) {
                    this.composer = new VMsgComposer(context);
                } else {
                    this.composer = new VMsgComposer(this.context, simids);
                }
            }
            total = this.composer.getCount();

            // Returning here still runs the finally block. There the count is recorded as 0 and
            // prepareStorage runs with 0.
            if (total == 0) {
                Logger2.warn("VMsgAction", "total is 0!!!");
                return;
            }
            Logger2.debug("VMsgAction",
                    ">>>>>>backup sms tatal is " + String.valueOf(total));

            ensureDirectory(smsPath);
            FileOutputStream smsfileoutputStream = null;

            try {
                smsfileoutputStream = new FileOutputStream(filePath);
            } catch (FileNotFoundException e) {
                Logger2.errorWithThrowable("VMsgAction", "FileNotFoundException thrown", e);
                throw new BackupException(this);
            }

            // OutputStreamWriter uses the platform default charset. Message bodies reach it
            // already quoted-printable encoded by the composer.
            smsfileWriter = new BufferedWriter(new OutputStreamWriter(
                    smsfileoutputStream));

            // hasNext advances the cursor, so it must run before every nextVmsg. Each call writes
            // the row the cursor now points at.
            while (composer.hasNext()) {
                try {
                    smsfileWriter.write(composer.nextVmsg());
                    notifyIncrease();
                } catch (Exception e) {
                    Logger2.errorWithThrowable("VMsgAction", "throw :", e);
                    // A row that fails to compose or write is counted in progressCount and
                    // skipped. The loop goes on with the next row.
                    ++this.progressCount;
                }
                ++count;

                // The stop check comes after the row is handled, so at most the current row is
                // finished once stopped is set.
                if (stopped) {
                    break;
                }
            }

            Logger2.debug("VMsgAction",
                    "Successfully finished backup sms " + path);
        } finally {
            composer.close();
            if (smsfileWriter != null) {
                try {
                    smsfileWriter.close();
                } catch (IOException e) {
                    Logger2.errorWithThrowable("VMsgAction",
                            "IOException is thrown during close(). Ignored. ", e);
                }
            }
            // When stopped, the method ends here without recording a count, calling prepareStorage
            // or running the failure check.
            if (stopped) {
                return;
            }

            // count includes the rows that failed, because it is incremented whether or not the
            // write succeeded.
            if (total == 0 || smsfileWriter != null) {
                itemInfo.setCount(count);
                prepareStorage(smsPath + "/backup.xml", count, "Sms");
            }

            // Throws only when at least one row failed and the two counters together equal the
            // total. Example: total 3, progressCount 3, failureCount 0 gives 3 + 0 = 3, so the
            // backup fails.
            if ((this.progressCount > 0)
                    && (this.progressCount + this.failureCount == total)) {
                throw new BackupException(this);
            }
        }
    }

    public final InputStream openVmsgStream() {
        InputStream retVal = null;
        String vmsgPath = File.separator + "Sms" + File.separator + "sms.vmsg";
        // A zipped record keeps the file at "<record name>/Sms/sms.vmsg" inside "<record
        // dir>.zip". Other records read it from the file system.
        if (recordItem != null && recordItem.isZipped()) {
            try {
                String entryName = recordItem.getName() + vmsgPath;
                ZipFile archive = recordItem.getZipFile();
                if (archive == null) {
                    // The archive is opened once and stored on the record for later calls. It uses
                    // the account name as its password when the record has account info.
                    archive = new ZipFile(recordItem.getRecordDir() + ".zip");
                    if (recordItem.hasAccountInfo()) {
                        archive.setPassword(recordItem.getAccountNameOrEmpty().toCharArray());
                    }
                    recordItem.setZipFile(archive);
                }
                if (smsEntry == null) {
                    smsEntry = archive.getFileHeader(entryName);
                }
                if (smsEntry != null) {
                    // Returns null when the entry is missing or opening fails. The failure is
                    // logged and no exception reaches the caller.
                    retVal = archive.getInputStream(smsEntry);
                }
            } catch (IOException e) {
                Logger2.printException("VMsgAction", e);
            }
        } else {
            File vmsgFile = null;
            // Without a record, the file sits directly in the item's base directory. With one, it
            // sits under the record's Sms subfolder.
            if (recordItem == null) {
                vmsgFile = new File(itemInfo.getBaseFileDir() + File.separator
                        + "sms.vmsg");
            } else {
                vmsgFile = new File(recordItem.getRecordDir() + vmsgPath);
            }
            // A missing file gives null instead of an exception.
            if (vmsgFile.exists()) {
                try {
                    retVal = new FileInputStream(vmsgFile);
                } catch (FileNotFoundException e) {
                    Logger2.printException("VMsgAction", e);
                }
            }
        }
        return retVal;
    }


    public final void restoreFromPath(Context context, String path)
            throws BackupException {
        Logger2.debug("VMsgAction", "restore path: " + path);

        if (path != null) {
            // The directory is created only for records that are not zipped, since a zipped record
            // is read from its archive.
            if (recordItem == null || !recordItem.isZipped()) {
                ensureDirectory(path);
            }
            // Restore setup runs before parsing begins.
            SmsRestoreSetup.prepare(this.context);
            path = path + File.separator + "sms.vmsg";
            Logger2.debug("VMsgAction", "start restore one sms " + "(" + path + ")");
            long startTime = System.currentTimeMillis();
            // The returned value is only logged. parseAndRestore returns -1 whenever it returns
            // normally.
            int currentUser = parseAndRestore(context, path);
            long timetdiff = System.currentTimeMillis() - startTime;
            Logger2.debug("VMsgAction", "restore sms totalTime = " + timetdiff + " ms");

            Logger2.debug("VMsgAction", "result : " + currentUser);
        }
    }

    public final int parseAndRestore(Context context, String filePath)
            throws BackupException {
        int counter = 0;
        int total = 0;
        try {
            // A parser built earlier by countFiles is reused. The path passed here is used only
            // when no parser exists yet.
            if (reader == null) {
                reader = new VMsgParser(context, filePath, openVmsgStream());
            }
            // The entry count comes from a newly opened stream. It sets how many times the loop
            // calls restoreEntry.
            total = reader.getEntryCount(openVmsgStream());

            // The mode flag picks which set of existing-message data the parser loads before
            // parsing. It is the same flag that picks the full or basic columns for backup.
            if (SystemUtils.isEnabled()) {
                reader.loadExistingSmsKeys();
            } else {
                reader.loadSmsDateAddress();
            }

            reader.parseVMsg();

            Logger2.debug("VMsgAction", "restore total : " + total);

            while (counter < total) {
                // A true result increments failureCount and notifies progress. A false result
                // increments progressCount. The names are kept as they are, and the meaning
                // follows the log text.
                if (reader.restoreEntry(counter)) {
                    ++this.failureCount;
                    notifyIncrease();
                    Logger2.debug("VMsgAction",
                            "--parse item success " + failureCount);
                } else {
                    ++this.progressCount;
                    Logger2.debug("VMsgAction",
                            "---parse item failed " + progressCount);
                }
                counter++;
                if (stopped)
                    break;
            }
            // This value is fixed and does not reflect how many entries were restored.
            return -1;
        } catch (IOException e) {
            Logger2.errorWithThrowable("VMsgAction", "throw : ", e);
            throw new BackupException(this);
        } finally {
            if (reader != null) {
                reader.close();
            }
            // Runs after the reader is closed, on success, on stop and on an IOException. It uses
            // the same rule as backup: if progressCount is positive and the counters sum to total,
            // the restore fails.
            if ((this.progressCount > 0)
                    && (this.progressCount + this.failureCount == total)) {
                throw new BackupException(this);
            }
        }
    }

    public static final String convertCharset(final String message,
                                              final String srcCharset, final String destCharset) {

        // Charset names are compared without case, so "utf-8" and "UTF-8" return the message
        // unchanged.
        if (srcCharset.equalsIgnoreCase(destCharset)) {
            return message;
        }

        // The text is encoded in the source charset, and those bytes are then read as the
        // destination charset. Unencodable characters follow Charset.encode's replacement
        // behaviour.
        ByteBuffer bb = Charset.forName(srcCharset).encode(message);
        byte[] bytes = new byte[bb.remaining()];
        bb.get(bytes);

        try {
            return new String(bytes, destCharset);
        } catch (UnsupportedEncodingException e) {
            Logger2.error("VMsgAction", "Failed to encode: charset=" + destCharset);
            return null;
        }
    }

    /**
     * Treats each char as a Latin-1 byte and reads the bytes as UTF-8. Example: the two chars
     * U+00C3 U+00A9 become bytes C3 A9, which read as "é".
     */
    public static final String latin1ToUtf8(final String message) {
        return convertCharset(message, "ISO-8859-1", "UTF-8");
    }

    /**
     * Decodes "=XY" hex escapes into single bytes and copies every other byte unchanged.
     */
    public static class QuotedPrintable {
        public static byte escapeByte = (byte) '=';

        public static final byte[] decodeBytes(final byte[] bytes) throws Exception {
            byte b;
            if (bytes == null) {
                return null;
            }
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; ++i) {
                b = bytes[i];
                if (b != QuotedPrintable.escapeByte) {
                    bytearrayoutputstream.write(b);
                    continue;
                }
                // Steps past '=' to read the two hex digits. Example: "=41" yields byte 0x41
                // ('A').
                i++;
                try {
                    int j = Character.digit((char) bytes[i], 16);
                    i++;
                    int k = Character.digit((char) bytes[i], 16);
                    // A non-hex digit stops decoding and keeps the bytes decoded so far. A
                    // negative byte cast to char also gives -1 here.
                    if ((j == -1) || (k == -1)) {
                        Logger2.logMessage("Invalid quoted-printable encoding");
                        break;
                    }
                    bytearrayoutputstream.write((char) ((j << 4) + k));
                } catch (ArrayIndexOutOfBoundsException ex) {
                    Logger2.logMessage("Invalid quoted-printable encoding");
                    // An '=' with fewer than two following bytes ends decoding in the same way,
                    // keeping the earlier output.
                    break;
                }
            }
            return bytearrayoutputstream.toByteArray();
        }
    }

    /**
     * Used by the composer for the Subject line, which declares CHARSET=UTF-8.
     */
    public static String encodeQuotedPrintable(String value) {
        return encodeQuotedPrintableWithCharset(value, "UTF-8");
    }

    /**
     * An empty or null value gives "". An unsupported charset falls back to the platform default.
     */
    public static String encodeQuotedPrintableWithCharset(String value, String charset) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        byte[] bytes = null;
        try {
            bytes = value.getBytes(charset);
        } catch (java.io.UnsupportedEncodingException e) {
            Logger2.error("VMsgAction", "Charset " + charset + " cannot be used. " +
                    "Try default charset");
            bytes = value.getBytes();
        }
        int lineCount = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Every byte is escaped, even plain ASCII. %02X on a negative byte prints its unsigned
            // value, so 0xC3 gives "=C3".
            buf.append(String.format("=%02X", bytes[i]));
            lineCount += 3;
            // Each byte adds 3 chars, so the soft break "=\r\n" comes after every 23rd byte (23 ×
            // 3 = 69 ≥ 67, while 22 × 3 = 66 stays below).
            if (lineCount >= 67) {
                buf.append("=\r\n");
                lineCount = 0;
            }
        }
        return buf.toString();
    }

    /**
     * Splits lines on CR, LF or CRLF, treats the escaped bytes as Latin-1 text and returns the
     * result decoded as UTF-8.
     */
    public static String decodeQuotedPrintable(String encoded) {
        return decodeQuotedPrintableFull(encoded, false, "ISO-8859-1", "UTF-8");
    }

    public static String decodeQuotedPrintableFull(
            String encoded, boolean foldingByCrLf,
            String actualCharset, String returnCharset) {
        StringBuilder builder = new StringBuilder();
        String[] lines = null;
        int index = 0;
        int length = encoded.length();
        char ch;
        // First pass: an '=' followed by a space or tab is dropped and the whitespace is kept.
        // Every other character, including a final '=', is copied as is.
        while (index < length) {
            ch = encoded.charAt(index);
            if (ch == '=' && index < length - 1) {
                char seq = encoded.charAt(index + 1);
                if (seq == ' ' || seq == '\t') {
                    builder.append(seq);
                    ++index;
                } else {
                    builder.append(ch);
                }
            } else {
                builder.append(ch);
            }
            ++index;
        }
        String joinedEncoded = builder.toString();
        // With CRLF folding, only "\r\n" splits lines. Otherwise a lone CR, a lone LF or CRLF each
        // end a line, and a trailing empty remainder is dropped.
        if (foldingByCrLf) {
            lines = joinedEncoded.split("\r\n");
        } else {
            builder = new StringBuilder();
            index = 0;
            length = joinedEncoded.length();
            ArrayList<String> list_r = new ArrayList<String>();
            while (index < length) {
                ch = joinedEncoded.charAt(index);

                if (ch == '\n') {
                    Logger2.debug("VMsgAction", "vmsg_util \\n" + builder.toString());
                    list_r.add(builder.toString());
                    builder = new StringBuilder();
                } else if (ch == '\r') {
                    Logger2.debug("VMsgAction", "vmsg_util \\r" + builder.toString());
                    list_r.add(builder.toString());
                    builder = new StringBuilder();
                    // A CR directly followed by LF counts as one break, so CRLF does not produce
                    // an extra empty line.
                    if (index < length - 1) {
                        char seq = joinedEncoded.charAt(index + 1);
                        if (seq == '\n') {
                            ++index;
                        }
                    }
                } else {
                    builder.append(ch);
                }
                ++index;
            }
            String last = builder.toString();
            if (last.length() > 0) {
                list_r.add(last);
            }
            lines = (String[]) list_r.toArray(new String[list_r.size()]);
        }
        // Joins the lines after removing one trailing '=' (the soft break) from each. Example:
        // "=C3=A9=" and "=41" join to "=C3=A9=41", which decodes to bytes C3 A9 41 and then to
        // "éA" in UTF-8.
        StringBuilder builder_r = new StringBuilder();
        int length_r = lines.length;
        for (int i = 0; i < length_r; i++) {
            String line = lines[i];
            if (line.endsWith("=")) {
                line = line.substring(0, line.length() - 1);
            }
            builder_r.append(line);
        }
        String decodedString = builder_r.toString();
        if (TextUtils.isEmpty(decodedString)) {
            Logger2.warn("VMsgAction", "Given raw string is empty.");
        }
        byte[] decodedBytes = null;
        byte[] rawBytes = null;
        try {
            // Converting back through actualCharset, Latin-1 by default, recovers one byte per
            // char for decodeBytes.
            rawBytes = decodedString.getBytes(actualCharset);
        } catch (UnsupportedEncodingException e) {
            Logger2.warn("VMsgAction", "Failed to decode: " + actualCharset);
            rawBytes = decodedString.getBytes();
        }
        try {
            // If decoding throws, the undecoded bytes are used so that some text is still
            // returned.
            decodedBytes = QuotedPrintable.decodeBytes(rawBytes);
        } catch (Exception e) {
            Logger2.error("VMsgAction", "Decoder error.");
            decodedBytes = rawBytes;
        }

        String returnString = null;
        try {
            // An unsupported return charset falls back to the platform default instead of failing.
            returnString = new String(decodedBytes, returnCharset);
        } catch (UnsupportedEncodingException e) {
            Logger2.error("VMsgAction", "Failed to encode: charset=" + returnCharset);
            returnString = new String(decodedBytes);
        }
        return returnString;
    }

    /**
     * Copies the SIM id of each selected type into simids, in the set's order. That order becomes
     * the cursor slot order in VMsgComposer.queryForSims.
     */
    public final void loadSimIds() {
        Set<SimCardDialog.SimCountInfo> simCountAsSet = progressView.getSmsTypes();
        simids = new int[simCountAsSet.size()];
        int i = 0;
        for (SimCardDialog.SimCountInfo info : simCountAsSet) {
            Logger2.debug("VMsgAction", ">>>>>simCountInfo = " + info);
            simids[i] = info.getSimId();
            Logger2.debug("VMsgAction", ">>>>>>simid[" + i + "] = " + simids[i]);
            i++;
        }
    }

}
