package contacts;

import android.content.ContentValues;

import java.util.List;
import java.util.Locale;

/**
 * Writes one vCard (2.1, 3.0 or 4.0 by the type flags' low bits: 0, 1, 2) from contacts rows: the
 * name row's data1 as N and FN, each phone row's data1 as a TEL with its type (data2) or label
 * (data3).
 */
public class VcardBuilder {
    public final int vcardType;
    public final String charset;
    private final StringBuilder names = new StringBuilder();
    private final StringBuilder properties = new StringBuilder();

    public VcardBuilder(int vcardType, String charset) {
        this.vcardType = vcardType;
        this.charset = charset;
    }

    private String version() {
        switch (vcardType & 3) {
            case 0:
                return "2.1";
            case 2:
                return "4.0";
            default:
                return "3.0";
        }
    }

    public VcardBuilder setNameValues(List<ContentValues> values) {
        names.setLength(0);
        if (values != null && !values.isEmpty()) {
            String name = values.get(0).getAsString("data1");
            if (name != null && !name.isEmpty()) {
                names.append("N:").append(escape(name)).append(";;;;\r\n");
                names.append("FN:").append(escape(name)).append("\r\n");
            }
        }
        return this;
    }

    /** Phone rows; the callback of the platform builder (number formatting) is not used. */
    public VcardBuilder addPropertyValues(List<ContentValues> values, Object callback) {
        if (values == null) {
            return this;
        }
        for (ContentValues row : values) {
            String number = row.getAsString("data1");
            if (number == null || number.trim().isEmpty()) {
                continue;
            }
            properties.append("TEL;TYPE=").append(phoneType(row.getAsInteger("data2"), row.getAsString("data3")))
                    .append(':').append(escape(number.trim())).append("\r\n");
        }
        return this;
    }

    private static String phoneType(Integer type, String label) {
        if (type != null) {
            switch (type) {
                case 1:
                    return "HOME";
                case 2:
                    return "CELL";
                case 3:
                    return "WORK";
                case 6:
                    return "PAGER";
                case 7:
                    return "VOICE";
                default:
                    break;
            }
        }
        if (label == null || label.isEmpty()) {
            return "VOICE";
        }
        switch (label.toUpperCase(Locale.ROOT)) {
            case "MOBILE":
            case "CELL":
            case "IPHONE":
                return "CELL";
            case "HOME":
                return "HOME";
            case "WORK":
                return "WORK";
            case "PAGER":
                return "PAGER";
            case "OTHER":
                return "VOICE";
            default:
                return "X-" + label.replaceAll("[^A-Za-z0-9-]", "");
        }
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    @Override
    public String toString() {
        return "BEGIN:VCARD\r\nVERSION:" + version() + "\r\n" + names + properties + "END:VCARD\r\n";
    }
}
