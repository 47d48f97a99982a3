/*
 * Queries the SMS content provider and turns each returned row into one vMessage text block for
 * backup. A constructor runs the query, on one cursor or on per-SIM cursors merged into one. Each
 * hasNext then moves the cursor and the following nextVmsg reads that row into a VMsgEntry, which
 * composeVmsg writes as VCARD and VBODY sections. The multiSim flag, set by the query, decides
 * which column indexes the row readers use, because the sim projection inserts no columns before
 * sim_id but shifts the basic layout. close must be called to release the cursor.
 */
package vmsg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.text.TextUtils;

import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.SimCardUtils;
import com.meizu.datamigration.backup.utils.SystemUtils;

import com.meizu.datamigration.backup.exception.VMsgException;

import app.vmsg.VMsgEntry;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VMsgComposer {
    public Context context;
    public Cursor cursor;
    public ContentResolver resolver;
    /**
     * Set only by queryForSims when at least one SIM id is given. Its value shows whether the
     * cursor uses simProjection.
     */
    public boolean multiSim = false;
    // not add multi sim.
    public String[] fullProjection = new String[]{"type", "address", "body",
            "locked", "read", "date", "date_sent", "association_id", "protocol", "group_msg_id"
            , "imsi", "uuid", "is_favorite"};
    /**
     * Has eight columns with protocol at index 7. It has no association, group, imsi, uuid or
     * favorite columns, so readBasicItem reads none of those.
     */
    public String[] basicProjection = new String[]{"type", "address", "body",
            "locked", "read", "date", "date_sent", "protocol"};
    // add multi sim added.
    public String[] simProjection = new String[]{"type", "address", "body",
            "locked", "read", "date", "date_sent", "association_id", "protocol", "group_msg_id"
            , "imsi", "uuid", "is_favorite", "sim_id"};


    /**
     * Throws VMsgException for an unknown box, read or lock value. The backup loop counts
     * that row as failed and goes on.
     */
    public final void appendMessageBody(StringBuilder out, VMsgEntry entry)
            throws VMsgException {
        // Lines end in CRLF. The extended X- fields are filled only by readFullItem, when the same
        // mode flag is on.
        out.append("BEGIN:VBODY");
        out.append("\r\n");
        out.append("X-BOX:");
        out.append(boxName(entry.getBox()));
        out.append("\r\n");
        out.append("X-READ:");
        out.append(readStatus(entry.getRead()));
        out.append("\r\n");
        out.append("X-LOCKED:");
        out.append(lockStatus(entry.getLocked()));
        out.append("\r\n");
        out.append("X-TYPE:SMS");
        out.append("\r\n");
        out.append("X-PROTOCOL:");
        out.append(entry.getProtocol());
        out.append("\r\n");

        if (SystemUtils.isEnabled()) {
            out.append("X-GROUPMSGID:");
            out.append(entry.getGroupMsgId());
            out.append("\r\n");
            out.append("X-ASSOCIATIONID:");
            out.append(entry.getAssociationId());
            out.append("\r\n");
            out.append("X-IMSI:");
            out.append(entry.getImsi());
            out.append("\r\n");
            out.append("X-UUID:");
            out.append(entry.getUuid());
            out.append("\r\n");
            out.append("X-SIMID:");
            out.append(entry.getSimId());
            out.append("\r\n");
            out.append("X-ISFAVORITE:");
            out.append(entry.getFavorite());
            out.append("\r\n");
        }

        // The date is written in the device's local time zone. The body text is always UTF-8
        // quoted-printable.
        out.append("Date:");
        out.append(formatDate(entry.getDate()));
        out.append("\r\n");
        out.append("Subject;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
        out.append(VMsgAction.encodeQuotedPrintable(entry.getContent()));
        out.append("\r\n");
        out.append("END:VBODY");
        out.append("\r\n");
    }

    /**
     * TEL holds the raw address from the cursor. A null address is appended as the text "null".
     */
    public final void appendVCard(StringBuilder out, VMsgEntry entry) {
        out.append("BEGIN:VCARD");
        out.append("\r\n");
        out.append("TEL:");
        out.append(entry.getNumber());
        out.append("\r\n");
        out.append("END:VCARD");
        out.append("\r\n");
    }

    /**
     * Produces, for example, BEGIN:VMSG, VERSION:1.1, a VCARD with TEL, a VBODY with X- fields,
     * Date and Subject, then END:VMSG, with each line ending in CRLF.
     */
    public final String composeVmsg(VMsgEntry entry) throws VMsgException {
        StringBuilder out = new StringBuilder();
        out.append("BEGIN:VMSG");
        out.append("\r\n");
        out.append("VERSION:1.1");
        out.append("\r\n");
        appendVCard(out, entry);
        appendMessageBody(out, entry);
        out.append("END:VMSG");
        out.append("\r\n");
        return out.toString();
    }

    public void close() {
        if (this.cursor != null)
            this.cursor.close();
    }

    /**
     * Index 6 (date_sent) is never read. Index 13 (sim_id) exists only in simProjection, so it is
     * read only when multiSim is true.
     */
    public final VMsgEntry readFullItem() {
        VMsgEntry entry = new VMsgEntry();
        entry.setBox(cursor.getInt(0));
        entry.setNumber(cursor.getString(1));
        entry.setContent(cursor.getString(2));
        entry.setLocked(cursor.getInt(3));
        entry.setRead(cursor.getInt(4));
        entry.setDate(cursor.getLong(5));
        entry.setAssociationId(cursor.getLong(7));
        entry.setProtocol(cursor.getInt(8));
        entry.setGroupMsgId(cursor.getString(9));
        if (multiSim) {
            entry.setSimId(cursor.getInt(13));
        }
        entry.setImsi(cursor.getString(10));
        entry.setUuid(cursor.getString(11));
        entry.setFavorite(cursor.getInt(12));

        return entry;
    }

    public final VMsgEntry readBasicItem() {
        VMsgEntry entry = new VMsgEntry();
        entry.setBox(cursor.getInt(0));
        entry.setNumber(cursor.getString(1));
        entry.setContent(cursor.getString(2));
        entry.setLocked(cursor.getInt(3));
        entry.setRead(cursor.getInt(4));
        entry.setDate(cursor.getLong(5));
        // In simProjection, association_id sits before protocol, which moves protocol from index 7
        // to index 8.
        entry.setProtocol(cursor.getInt(multiSim ? 8 : 7));
        return entry;
    }

    /**
     * Every query here filters to types 1, 2, 4 and 5, so rows from these cursors never map to
     * DRAFTBOX. Any other value throws.
     */
    public final String boxName(int type) throws VMsgException {
        switch (type) {
            case 1:
                return "INBOX";
            case 2:
                return "SENDBOX";
            case 3:
                return "DRAFTBOX";
            case 4:
                return "OUTBOX";
            case 5:
                return "FAILEDBOX";
            default:
                throw new VMsgException("box not found");
        }
    }

    public final String formatDate(long millis) {
        Date date = new Date(millis);
        // A new formatter is made on each call. Example output: "2020/01/31 13:05:09".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return formatter.format(date);
    }

    public final String lockStatus(int locked) throws VMsgException {
        switch (locked) {
            case 0:
                return "UNLOCKED";
            case 1:
                return "LOCKED";
            default:
                throw new VMsgException("lock status not found");
        }
    }

    public final String readStatus(int read) throws VMsgException {
        switch (read) {
            case 0:
                return "UNREAD";
            case 1:
                return "READ";
            default:
                throw new VMsgException("read status not found");
        }
    }

    /**
     * Reads the row under the cursor's current position, so hasNext must have returned true first.
     */
    public String nextVmsg() throws VMsgException {
        VMsgEntry entry = null;
        if (SystemUtils.isEnabled()) {
            entry = readFullItem();
        } else {
            entry = readBasicItem();
        }
        return composeVmsg(entry);
    }

    public int getCount() {
        // The count is 0 when the provider query gave null or when queryForSims created no cursor.
        if (cursor == null) {
            return 0;
        }
        return cursor.getCount();
    }

    public final void queryMessages() {
        // Clears multiSim so that the readers use the single-cursor column layout.
        multiSim = false;
        if (SystemUtils.isEnabled()) {
            // Selects inbox, sent, outbox and failed types and excludes protocol 266, keeping rows
            // whose protocol is null. Rows come newest first.
            cursor = resolver
                    .query(SmsUris.contentUri, fullProjection, "(type= 1 OR type= 2 OR type = 4 OR type = 5)" + " AND " + "(protocol !=266 OR protocol is null)",
                            null, "date DESC");
        } else {
            cursor = resolver
                    .query(SmsUris.contentUri, basicProjection, "(type= 1 OR type= 2 OR type = 4 OR type = 5)" + " AND " + "(protocol !=266 OR protocol is null)",
                            null, "date DESC");
        }
    }

    public VMsgComposer(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
        queryMessages();
    }

    public VMsgComposer(Context context, int[] simids) {
        this.context = context;
        this.resolver = context.getContentResolver();
        queryForSims(simids);
    }

    /**
     * cursors holds two slots, so at most two sim ids are accepted. Id 1 selects rows whose imsi
     * equals SIM 1's imsi, or rows without imsi when SIM 1's is unknown. Any other id selects rows
     * with a different imsi, or any non-null imsi when SIM 1's is unknown.
     */
    public final void queryForSims(int[] simids) {
        Cursor[] cursors = new Cursor[2];
        String imsi1 = SimCardUtils.getImsi(context, 1);
        for (int i = 0; i < simids.length; i++) {
            int currentsimId = simids[i];
            Logger2.debug("VMsgComposer", ">>>>>>>currentsimId = " + currentsimId);
            multiSim = true;
            if (currentsimId == 1) {
                cursors[i] = resolver
                        .query(SmsUris.contentUri, simProjection,
                                "(type= 1 OR type= 2 OR type = 4 OR type = 5)" + " AND " + "(protocol !=266 OR protocol is null)" + " AND " + "imsi" + (TextUtils.isEmpty(imsi1) ? " is null" : " = ?"),
                                TextUtils.isEmpty(imsi1) ? null : new String[]{imsi1}, "date DESC");
                Logger2.debug("VMsgComposer", ">>>>sms>cursors[" + i
                        + "] size = " + (cursors[i] == null ? 0 : cursors[i].getCount()) + " sim 1 imsi = "
                        + imsi1);
            } else {
                cursors[i] = resolver
                        .query(SmsUris.contentUri, simProjection,
                                "(type= 1 OR type= 2 OR type = 4 OR type = 5)" + " AND " + "(protocol !=266 OR protocol is null)" + " AND " + (TextUtils.isEmpty(imsi1) ? " imsi" + " is not null" : "imsi" + " != "
                                        + imsi1),
                                null, "date DESC");
                Logger2.debug("VMsgComposer", ">>>>sms>cursors[" + i
                        + "] size = " + (cursors[i] == null ? 0 : cursors[i].getCount()));
            }
        }
        // Null slots are allowed. The merged rows list all of slot 0 and then all of slot 1, each
        // sorted by date on its own and not as one list. If both slots are null, cursor stays
        // null.
        if (!(cursors[0] == null && cursors[1] == null)) {
            cursor = new MergeCursor(cursors);
        }
    }

    public boolean hasNext() {
        // Advances the cursor before each row. backupToPath reaches this only after getCount() was
        // positive, so cursor is non-null there.
        return this.cursor.moveToNext();
    }
}
