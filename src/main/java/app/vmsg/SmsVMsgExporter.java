/*
 * Exports the device's SMS messages as vMessage text, one message per call. The constructor runs
 * query, which picks a projection by DeviceUtil.supportsExtendedFields. In the extended case,
 * query first probes the provider for columns outside knownColumns and appends them. Callers then
 * step the shared cursor with moveToNext and call nextVMsg, which reads the current row into a
 * VMsgEntry and passes it to buildVMsg; buildVMsg wraps appendCard and appendBody in the VMSG
 * envelope. The cursor stays open until close, and getCount reports 0 when the query produced
 * none.
 */
package app.vmsg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.icloud.error.VMsgFormatException;

import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationLog;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SmsVMsgExporter
{
  /**
   * Result of query, positioned before the first row, or null if the provider returned none. The
   * column indices used by the read methods depend on which projection built it.
   */
  public Cursor mCursor;
  public Context mCtx;
  /**
   * Full projection for devices with extended fields. readFullEntry reads these 14 columns by the
   * fixed indices 0 to 13, so reordering them breaks it. Any probed extra columns are appended
   * after them.
   */
  public String[] mProjection = new String[]{"type", "address", "body", "locked", "read", "date", "date_sent", "association_id", "protocol", "group_msg_id", "imsi", "uuid", "is_favorite", "sim_id"};
  /**
   * Projection for other devices. readBasicEntry relies on protocol being at index 7, and
   * date_sent at index 6 is left unread.
   */
  public String[] mSimplifiedProjection = new String[]{"type", "address", "body", "locked", "read", "date", "date_sent", "protocol"};
  public ContentResolver resolver;
  
  public SmsVMsgExporter(Context context)
  {
    this.mCtx = context;
    this.resolver = this.mCtx.getContentResolver();
    // Because the query runs here, the cursor exists as soon as the object is built, and getCount
    // and moveToNext can be called right away.
    query();
  }
  
  /**
   * Writes the VBODY block with CRLF line ends. The box, read and lock names come from the mapping
   * methods, which throw for unmapped codes. In that case the whole message fails and the partly
   * built text is dropped along with buildVMsg's builder.
   */
  public final void appendBody(StringBuilder out, VMsgEntry entry)
    throws VMsgFormatException
  {
    out.append("BEGIN:VBODY").append("\r\n");
    out.append("X-BOX:" + boxName(entry.getBox())).append("\r\n");
    out.append("X-READ:" + readName(entry.getRead())).append("\r\n");
    out.append("X-LOCKED:" + lockName(entry.getLocked())).append("\r\n");
    out.append("X-TYPE:SMS").append("\r\n");
    out.append("X-PROTOCOL:" + entry.getProtocol()).append("\r\n");
    // This must agree with the branch nextVMsg took: on the basic path these fields keep their
    // VMsgEntry defaults and are not written.
    if (DeviceUtil.supportsExtendedFields())
    {
      out.append("X-GROUPMSGID:" + entry.getGroupMsgId()).append("\r\n");
      out.append("X-ASSOCIATIONID:" + entry.getAssociationId()).append("\r\n");
      out.append("X-IMSI:" + entry.getImsi()).append("\r\n");
      out.append("X-UUID:" + entry.getUuid()).append("\r\n");
      out.append("X-SIMID:" + entry.getSimId()).append("\r\n");
      out.append("X-ISFAVORITE:" + entry.getFavorite()).append("\r\n");
      for (VMsgEntry.ExtraField extraField : entry.getParts())
      {
        // Each extra column is written as name-type-value, where type is the Cursor.getType code.
        // For example, a string column extra_col holding hi gives NEW_FIELDS:extra_col-3-hi.
        out.append("NEW_FIELDS:" + extraField.getName() + "-" + extraField.getType() + "-" + extraField.getValue()).append("\r\n");
      }
    }
    out.append("Date:" + formatDate(entry.getDate())).append("\r\n");
    // Only the message text is encoded; the number in the card is written as it is.
    out.append("Subject;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:" + encodeQuotedPrintable(entry.getContent())).append("\r\n");
    out.append("END:VBODY").append("\r\n");
  }
  
  /**
   * Encodes the UTF-8 bytes of text. Printable ASCII from 33 to 126, except '=', passes through;
   * every other byte, including space, CR and LF, becomes =XX in upper-case hex. For example, a b
   * becomes a=20b and é (bytes C3 A9) becomes =C3=A9. No soft line breaks are added, so a long
   * body stays on one line. A null text is encoded as the four letters null through
   * String.valueOf.
   */
  private static String encodeQuotedPrintable(String text)
  {
    StringBuilder encoded = new StringBuilder();
    for (byte b : String.valueOf(text).getBytes(Charset.forName("UTF-8")))
    {
      // Masking turns the signed byte into 0 to 255, so bytes above 127 index the hex table
      // correctly.
      int i = b & 0xFF;
      if ((i >= 33) && (i <= 126) && (i != 61)) {
        encoded.append((char)i);
      } else {
        encoded.append('=').append("0123456789ABCDEF".charAt(i >> 4)).append("0123456789ABCDEF".charAt(i & 0xF));
      }
    }
    return encoded.toString();
  }
  
  public final void appendCard(StringBuilder out, VMsgEntry entry)
  {
    out.append("BEGIN:VCARD").append("\r\n");
    out.append("TEL:" + entry.getNumber()).append("\r\n");
    out.append("END:VCARD").append("\r\n");
  }
  
  /**
   * Builds one complete VMSG 1.1 record: the header, the card with the number, the body, then the
   * closing line.
   */
  public final String buildVMsg(VMsgEntry entry)
    throws VMsgFormatException
  {
    StringBuilder out = new StringBuilder();
    out.append("BEGIN:VMSG").append("\r\n");
    out.append("VERSION:1.1").append("\r\n");
    appendCard(out, entry);
    appendBody(out, entry);
    out.append("END:VMSG").append("\r\n");
    return out.toString();
  }
  
  public final String boxName(int box)
    throws VMsgFormatException
  {
    // Codes 1 to 5 map to box names, and any other code throws. The query selects only types 1, 2,
    // 4 and 5, so DRAFTBOX is mapped but no such row is fetched.
    switch (box)
    {
    default: 
      throw new VMsgFormatException("box not found");
    case 1: 
      return "INBOX";
    case 2: 
      return "SENDBOX";
    case 4: 
      return "OUTBOX";
    case 3: 
      return "DRAFTBOX";
    case 5: 
      return "FAILEDBOX";
    }
  }
  
  /**
   * Formats in the default time zone with a new formatter on each call. For example, 0 in a UTC
   * zone gives 1970/01/01 00:00:00.
   */
  public final String formatDate(long millis)
  {
    Date date = new Date(millis);
    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
  }
  
  public final String lockName(int locked)
    throws VMsgFormatException
  {
    switch (locked)
    {
    default: 
      throw new VMsgFormatException("lock status not found");
    case 1: 
      return "LOCKED";
    case 0: 
      return "UNLOCKED";
    }
  }
  
  /**
   * Reads the current row of the simplified projection. The cursor must already be on a row, so
   * moveToNext has to succeed first. Fields not read here keep their VMsgEntry defaults, for
   * example associationId stays -1.
   */
  public final VMsgEntry readBasicEntry()
  {
    VMsgEntry entry = new VMsgEntry();
    entry.setBox(this.mCursor.getInt(0));
    entry.setNumber(this.mCursor.getString(1));
    entry.setContent(this.mCursor.getString(2));
    entry.setLocked(this.mCursor.getInt(3));
    entry.setRead(this.mCursor.getInt(4));
    entry.setDate(this.mCursor.getLong(5));
    entry.setProtocol(this.mCursor.getInt(7));
    return entry;
  }
  
  /**
   * Reads the current row of the full projection by index, with the same precondition as
   * readBasicEntry.
   */
  public final VMsgEntry readFullEntry()
  {
    VMsgEntry entry = new VMsgEntry();
    entry.setBox(this.mCursor.getInt(0));
    entry.setNumber(this.mCursor.getString(1));
    entry.setContent(this.mCursor.getString(2));
    entry.setLocked(this.mCursor.getInt(3));
    entry.setRead(this.mCursor.getInt(4));
    entry.setDate(this.mCursor.getLong(5));
    entry.setAssociationId(this.mCursor.getLong(7));
    entry.setProtocol(this.mCursor.getInt(8));
    entry.setGroupMsgId(this.mCursor.getString(9));
    entry.setImsi(this.mCursor.getString(10));
    entry.setUuid(this.mCursor.getString(11));
    entry.setFavorite(this.mCursor.getInt(12));
    entry.setSimId(this.mCursor.getInt(13));
    // Columns beyond the fixed 14 are the probed extras that query appended. For example, with two
    // extras, indices 14 and 15 each become an ExtraField holding the column name, the Cursor type
    // code and the string value, added in column order.
    if (this.mCursor.getColumnCount() > this.mProjection.length)
    {
      int i = this.mProjection.length;
      while (i < this.mCursor.getColumnCount())
      {
        // ExtraField is an inner class, so each one is created through the entry it belongs to.
        VMsgEntry.ExtraField extraField = entry.new ExtraField();
        extraField.setName(this.mCursor.getColumnName(i));
        extraField.setType(this.mCursor.getType(i));
        extraField.setValue(this.mCursor.getString(i));
        entry.addPart(extraField);
        i += 1;
      }
    }
    return entry;
  }
  
  public final String readName(int read)
    throws VMsgFormatException
  {
    switch (read)
    {
    default: 
      throw new VMsgFormatException("read status not found");
    case 0: 
      return "UNREAD";
    case 1: 
      return "READ";
    }
  }
  
  /**
   * Releases the cursor; call this once export is done.
   */
  public void close()
  {
    if (this.mCursor != null) {
      this.mCursor.close();
    }
  }
  
  /**
   * Returns 0 when query produced no cursor, so callers can skip the loop.
   */
  public int getCount()
  {
    if (this.mCursor == null) {
      return 0;
    }
    return this.mCursor.getCount();
  }
  
  /**
   * Advances the shared cursor. The cursor starts before the first row, so this must be called,
   * and must return true, before each nextVMsg.
   */
  public boolean moveToNext()
  {
    return this.mCursor.moveToNext();
  }
  
  public String nextVMsg()
    throws VMsgFormatException
  {
    VMsgEntry entry;
    // The same flag chose the projection in query, so it picks the reader whose column indices
    // match the cursor.
    if (DeviceUtil.supportsExtendedFields()) {
      entry = readFullEntry();
    } else {
      entry = readBasicEntry();
    }
    return buildVMsg(entry);
  }
  
  /**
   * Column names treated as already handled; any provider column not in this set is exported as an
   * extra field. A fresh set is built on each call.
   */
  public final Set<String> knownColumns()
  {
    Set columns = new HashSet();
    columns.add("_id");
    columns.add("thread_id");
    columns.add("association_id");
    columns.add("address");
    columns.add("person");
    columns.add("date");
    columns.add("date_sent");
    columns.add("protocol");
    columns.add("read");
    columns.add("status");
    columns.add("type");
    columns.add("reply_path_present");
    columns.add("subject");
    columns.add("body");
    columns.add("service_center");
    columns.add("locked");
    columns.add("error_code");
    columns.add("report_date");
    columns.add("port");
    columns.add("seen");
    columns.add("sync_ver");
    columns.add("uuid");
    columns.add("group_msg_id");
    columns.add("imsi");
    columns.add("is_favorite");
    columns.add("sim_id");
    columns.add("creator");
    return columns;
  }
  
  /**
   * Chooses the projection and opens mCursor. Rows are limited to types 1, 2, 4 and 5, and to a
   * protocol other than 266 or a null protocol, newest first.
   */
  public final void query()
  {
    if (DeviceUtil.supportsExtendedFields())
    {
      List<String> extraColumns = new ArrayList<String>();
      Set<String> known = knownColumns();
      Cursor probe = null;
      // Probe one row to find provider columns outside the known set; they are exported as extra fields.
      try
      {
        // A null projection returns every column, and the LIMIT in the sort clause keeps the probe
        // to one row.
        probe = this.resolver.query(SmsProvider.CONTENT_URI, null, null, null, "date DESC LIMIT 1");
        if (probe != null)
        {
          String[] columnNames = probe.getColumnNames();
          int i = 0;
          while (i < columnNames.length)
          {
            String name = columnNames[i];
            // Empty names are skipped along with known ones, so only named unknown columns are
            // appended.
            if ((!TextUtils.isEmpty(name)) && (!known.contains(name)))
            {
              extraColumns.add(name);
              MigrationLog.logDebug("new field name is :" + name);
            }
            i += 1;
          }
        }
      }
      catch (Exception e)
      {
        // A failure is logged, and export still goes on with whatever names were collected before
        // it.
        MigrationLog.logErrorWithException("query cloumnNanes exception!", e);
      }
      finally
      {
        if (probe != null) {
          probe.close();
        }
      }
      if (extraColumns.size() > 0)
      {
        // Extras go after the fixed columns, so indices 0 to 13 keep the positions readFullEntry
        // expects. For example, with two extras the projection has 16 entries.
        String[] projection = new String[this.mProjection.length + extraColumns.size()];
        System.arraycopy(this.mProjection, 0, projection, 0, this.mProjection.length);
        System.arraycopy(extraColumns.toArray(), 0, projection, this.mProjection.length, extraColumns.size());
        this.mCursor = this.resolver.query(SmsProvider.CONTENT_URI, projection, "(type= 1 OR type= 2 OR type = 4 OR type = 5) AND (protocol !=266 OR protocol is null)", null, "date DESC");
      }
      else
      {
        this.mCursor = this.resolver.query(SmsProvider.CONTENT_URI, this.mProjection, "(type= 1 OR type= 2 OR type = 4 OR type = 5) AND (protocol !=266 OR protocol is null)", null, "date DESC");
      }
    }
    else
    {
      this.mCursor = this.resolver.query(SmsProvider.CONTENT_URI, this.mSimplifiedProjection, "(type= 1 OR type= 2 OR type = 4 OR type = 5) AND (protocol !=266 OR protocol is null)", null, "date DESC");
    }
  }
}
