package address;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.mms.pdu.EncodedStringValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The address key of an MMS, which the backup writes as a record's address and the restore compares
 * to find messages already there: the sender of a received message (box 1), the recipients of a sent
 * one, sorted and joined by ",". The same key comes from the message's addr rows or from its PDU.
 */
public class MmsKeyBuilder {
    /** Address types of the addr table (the PDU header fields). */
    static final int FROM = 137;
    static final int TO = 151;

    /**
     * The key of message id in box msgBox, read from content://mms/id/addr; "" when it has none.
     * threadId is the message's conversation (-1: none); its recipients are the same addresses.
     */
    public static String build(String id, int msgBox, long threadId, ContentResolver resolver) {
        List<String> addresses = new ArrayList<>();
        Cursor c = resolver.query(Uri.parse("content://mms/" + id + "/addr"), new String[]{"address"},
                "type=?", new String[]{String.valueOf(msgBox == 1 ? FROM : TO)}, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    addresses.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return join(addresses);
    }

    /** The key of a PDU's addresses (its sender, or its recipients when it was sent). */
    public static String build(EncodedStringValue[] values) {
        List<String> addresses = new ArrayList<>();
        if (values != null) {
            for (EncodedStringValue v : values) {
                if (v != null) {
                    addresses.add(v.getString());
                }
            }
        }
        return join(addresses);
    }

    static String join(List<String> addresses) {
        addresses.removeAll(Collections.singleton(null));
        Collections.sort(addresses);
        StringBuilder sb = new StringBuilder();
        for (String a : addresses) {
            if (a == null || a.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(a);
        }
        return sb.toString();
    }
}
