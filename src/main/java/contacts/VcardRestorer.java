package contacts;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads a vCard file of one version entry by entry (name and phones) and hands each entry to the
 * import tasks added to it. A card of another version stops the read with a VcardVersionException.
 */
public abstract class VcardRestorer {
    public final String filePath;
    public final List<VcardImportTask> handlers = new ArrayList<>();
    private InputStream currentStream;
    private BufferedReader reader;
    /** The card count once counted from a stream (-1 before); kept so later calls don't read again. */
    public int totalCount = -1;
    private volatile boolean cancelled;

    protected VcardRestorer(String filePath) {
        this.filePath = filePath;
    }

    /** The vCard version this restorer reads, e.g. "3.0". */
    public abstract String getVersion();

    public VcardRestorer getParser() {
        return this;
    }

    public void addHandler(VcardImportTask task) {
        handlers.add(task);
    }

    /** The number of cards in the file, or 0 when it can't be read. */
    public int getTotalCount() {
        int count = 0;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filePath),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
                    count++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }

    /** The number of cards in the stream (read to its end) on the first call, then the kept count. */
    public int getTotalCount(InputStream stream) {
        if (totalCount < 0) {
            totalCount = 0;
            if (stream == null) {
                return totalCount;
            }
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
                        totalCount++;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return totalCount;
    }

    /** Ends a running read: parseNext hands on no more cards. */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Reads the next card from the stream and hands it on; false when the stream has no more.
     */
    public boolean parseNext(InputStream stream) throws IOException, VcardVersionException {
        if (cancelled) {
            return false;
        }
        if (stream != currentStream) {
            currentStream = stream;
            reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        }
        List<String> lines = readCard();
        if (lines == null) {
            return false;
        }
        VcardEntry entry = new VcardEntry();
        String formattedName = null;
        String structuredName = null;
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String[] head = line.substring(0, colon).split(";");
            String name = head[0].toUpperCase(Locale.ROOT);
            String value = line.substring(colon + 1);
            if (name.equals("VERSION")) {
                if (!value.trim().equals(getVersion())) {
                    throw new VcardVersionException(value.trim());
                }
            } else if (name.equals("FN")) {
                formattedName = unescape(value);
            } else if (name.equals("N")) {
                String[] parts = value.split(";", -1);
                StringBuilder sb = new StringBuilder();
                // given, middle, family
                for (int i : new int[]{1, 2, 0}) {
                    if (i < parts.length && !parts[i].isEmpty()) {
                        if (sb.length() > 0) {
                            sb.append(' ');
                        }
                        sb.append(unescape(parts[i]));
                    }
                }
                structuredName = sb.toString();
            } else if (name.equals("TEL")) {
                String number = unescape(value);
                if (number.regionMatches(true, 0, "tel:", 0, 4)) {
                    number = number.substring(4);
                }
                entry.phones.add(phone(head, number));
            }
        }
        entry.displayName = formattedName != null && !formattedName.isEmpty() ? formattedName : structuredName;
        for (VcardImportTask task : handlers) {
            task.onEntry(entry);
        }
        return true;
    }

    private List<String> readCard() throws IOException {
        List<String> lines = null;
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.isEmpty()) {
                continue;
            }
            if (lines == null) {
                if (line.trim().equalsIgnoreCase("BEGIN:VCARD")) {
                    lines = new ArrayList<>();
                }
                continue;
            }
            if (line.trim().equalsIgnoreCase("END:VCARD")) {
                return lines;
            }
            // A folded line continues the previous one.
            if ((line.startsWith(" ") || line.startsWith("\t")) && !lines.isEmpty()) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
            } else {
                lines.add(line);
            }
        }
        return null;
    }

    private static VcardEntry.Phone phone(String[] head, String number) {
        for (int i = 1; i < head.length; i++) {
            String param = head[i];
            int eq = param.indexOf('=');
            String types = eq >= 0 ? param.substring(eq + 1) : param;
            for (String type : types.split(",")) {
                String t = type.toUpperCase(Locale.ROOT);
                switch (t) {
                    case "CELL":
                        return new VcardEntry.Phone(number, Phone.TYPE_MOBILE, null);
                    case "HOME":
                        return new VcardEntry.Phone(number, Phone.TYPE_HOME, null);
                    case "WORK":
                        return new VcardEntry.Phone(number, Phone.TYPE_WORK, null);
                    case "FAX":
                        return new VcardEntry.Phone(number, Phone.TYPE_OTHER_FAX, null);
                    case "PAGER":
                        return new VcardEntry.Phone(number, Phone.TYPE_PAGER, null);
                    case "VOICE":
                    case "PREF":
                        break;
                    default:
                        if (t.startsWith("X-")) {
                            return new VcardEntry.Phone(number, Phone.TYPE_CUSTOM, type.substring(2));
                        }
                }
            }
        }
        return new VcardEntry.Phone(number, Phone.TYPE_OTHER, null);
    }

    private static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
