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

/**
 * Exports SMS rows as VMSG text, one message per nextVMsg call. The constructor queries at once,
 * so callers then step with moveToNext and read with nextVMsg until it returns false, then close.
 */
public class SmsVMsgExporter
{
  public Cursor mCursor;
  public Context mCtx;
  /**
   * readFullEntry reads these columns by position, so reordering them breaks it. Every name here
   * is also in knownColumns, which keeps the probe in query from appending a duplicate.
   */
  public String[] mProjection = new String[]{"type", "address", "body", "locked", "read", "date", "date_sent", "association_id", "protocol", "group_msg_id", "imsi", "uuid", "is_favorite", "sim_id"};
  /**
   * readBasicEntry reads protocol at index 7 of this layout, and index 6 (date_sent) is never
   * read.
   */
  public String[] mSimplifiedProjection = new String[]{"type", "address", "body", "locked", "read", "date", "date_sent", "protocol"};
  public ContentResolver resolver;
  
  public SmsVMsgExporter(Context paramContext)
  {
    this.mCtx = paramContext;
    this.resolver = this.mCtx.getContentResolver();
    // mCursor stays null if the provider returns null. getCount and close allow for that.
    query();
  }
  
  /**
   * Throws VMsgFormatException when box, read or lock holds a value with no name below. The
   * extended lines are written only when supportsExtendedFields is true.
   */
  public final void appendBody(StringBuilder paramStringBuilder, VMsgEntry paramVMsgEntry)
    throws VMsgFormatException
  {
    paramStringBuilder.append("BEGIN:VBODY").append("\r\n");
    paramStringBuilder.append("X-BOX:" + boxName(paramVMsgEntry.getBox())).append("\r\n");
    paramStringBuilder.append("X-READ:" + readName(paramVMsgEntry.getRead())).append("\r\n");
    paramStringBuilder.append("X-LOCKED:" + lockName(paramVMsgEntry.getLocked())).append("\r\n");
    paramStringBuilder.append("X-TYPE:SMS").append("\r\n");
    paramStringBuilder.append("X-PROTOCOL:" + paramVMsgEntry.getProtocol()).append("\r\n");
    if (DeviceUtil.supportsExtendedFields())
    {
      paramStringBuilder.append("X-GROUPMSGID:" + paramVMsgEntry.getGroupMsgId()).append("\r\n");
      paramStringBuilder.append("X-ASSOCIATIONID:" + paramVMsgEntry.getAssociationId()).append("\r\n");
      paramStringBuilder.append("X-IMSI:" + paramVMsgEntry.getImsi()).append("\r\n");
      paramStringBuilder.append("X-UUID:" + paramVMsgEntry.getUuid()).append("\r\n");
      paramStringBuilder.append("X-SIMID:" + paramVMsgEntry.getSimId()).append("\r\n");
      paramStringBuilder.append("X-ISFAVORITE:" + paramVMsgEntry.getFavorite()).append("\r\n");
      for (VMsgEntry.ExtraField localExtraField : paramVMsgEntry.getParts())
      {
        // One line per extra column, such as "NEW_FIELDS:name-3-value", where the middle number is
        // the Cursor.getType code. A null value prints as "null".
        paramStringBuilder.append("NEW_FIELDS:" + localExtraField.getName() + "-" + localExtraField.getType() + "-" + localExtraField.getValue()).append("\r\n");
      }
    }
    paramStringBuilder.append("Date:" + formatDate(paramVMsgEntry.getDate())).append("\r\n");
    paramStringBuilder.append("Subject;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:" + encodeQuotedPrintable(paramVMsgEntry.getContent())).append("\r\n");
    paramStringBuilder.append("END:VBODY").append("\r\n");
  }
  
  private static String encodeQuotedPrintable(String paramString)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    for (byte b : String.valueOf(paramString).getBytes(Charset.forName("UTF-8")))
    {
      int i = b & 0xFF;
      if ((i >= 33) && (i <= 126) && (i != 61)) {
        localStringBuilder.append((char)i);
      } else {
        localStringBuilder.append('=').append("0123456789ABCDEF".charAt(i >> 4)).append("0123456789ABCDEF".charAt(i & 0xF));
      }
    }
    return localStringBuilder.toString();
  }
  
  public final void appendCard(StringBuilder paramStringBuilder, VMsgEntry paramVMsgEntry)
  {
    paramStringBuilder.append("BEGIN:VCARD").append("\r\n");
    paramStringBuilder.append("TEL:" + paramVMsgEntry.getNumber()).append("\r\n");
    paramStringBuilder.append("END:VCARD").append("\r\n");
  }
  
  /**
   * Layout is VMSG wrapping VCARD then VBODY, and every line ends in CRLF.
   */
  public final String buildVMsg(VMsgEntry paramVMsgEntry)
    throws VMsgFormatException
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("BEGIN:VMSG").append("\r\n");
    localStringBuilder.append("VERSION:1.1").append("\r\n");
    appendCard(localStringBuilder, paramVMsgEntry);
    appendBody(localStringBuilder, paramVMsgEntry);
    localStringBuilder.append("END:VMSG").append("\r\n");
    return localStringBuilder.toString();
  }
  
  /**
   * Only these five codes have names and anything else throws. The query selects only types 1, 2,
   * 4 and 5, so exported rows always map.
   */
  public final String boxName(int paramInt)
    throws VMsgFormatException
  {
    switch (paramInt)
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
   * Uses the default time zone and builds a new formatter on each call. In a UTC zone, 0 gives
   * "1970/01/01 00:00:00".
   */
  public final String formatDate(long paramLong)
  {
    Date localDate = new Date(paramLong);
    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(localDate);
  }
  
  public final String lockName(int paramInt)
    throws VMsgFormatException
  {
    switch (paramInt)
    {
    default: 
      throw new VMsgFormatException("lock status not found");
    case 1: 
      return "LOCKED";
    case 0: 
      return "UNLOCKED";
    }
  }
  
  public final VMsgEntry readBasicEntry()
  {
    VMsgEntry localVMsgEntry = new VMsgEntry();
    localVMsgEntry.setBox(this.mCursor.getInt(0));
    localVMsgEntry.setNumber(this.mCursor.getString(1));
    localVMsgEntry.setContent(this.mCursor.getString(2));
    localVMsgEntry.setLocked(this.mCursor.getInt(3));
    localVMsgEntry.setRead(this.mCursor.getInt(4));
    localVMsgEntry.setDate(this.mCursor.getLong(5));
    // Index 7 is protocol only in mSimplifiedProjection.
    localVMsgEntry.setProtocol(this.mCursor.getInt(7));
    return localVMsgEntry;
  }
  
  public final VMsgEntry readFullEntry()
  {
    VMsgEntry localVMsgEntry = new VMsgEntry();
    localVMsgEntry.setBox(this.mCursor.getInt(0));
    localVMsgEntry.setNumber(this.mCursor.getString(1));
    localVMsgEntry.setContent(this.mCursor.getString(2));
    localVMsgEntry.setLocked(this.mCursor.getInt(3));
    localVMsgEntry.setRead(this.mCursor.getInt(4));
    localVMsgEntry.setDate(this.mCursor.getLong(5));
    // Index 6 (date_sent) is skipped. These positions follow mProjection.
    localVMsgEntry.setAssociationId(this.mCursor.getLong(7));
    localVMsgEntry.setProtocol(this.mCursor.getInt(8));
    localVMsgEntry.setGroupMsgId(this.mCursor.getString(9));
    localVMsgEntry.setImsi(this.mCursor.getString(10));
    localVMsgEntry.setUuid(this.mCursor.getString(11));
    localVMsgEntry.setFavorite(this.mCursor.getInt(12));
    localVMsgEntry.setSimId(this.mCursor.getInt(13));
    // Columns past mProjection.length are the ones query appended from the probe. Each becomes an
    // ExtraField in column order.
    if (this.mCursor.getColumnCount() > this.mProjection.length)
    {
      int i = this.mProjection.length;
      while (i < this.mCursor.getColumnCount())
      {
        VMsgEntry.ExtraField localExtraField = localVMsgEntry.new ExtraField();
        localExtraField.setName(this.mCursor.getColumnName(i));
        localExtraField.setType(this.mCursor.getType(i));
        // The value is always read as a string, and the original type is kept separately.
        localExtraField.setValue(this.mCursor.getString(i));
        localVMsgEntry.addPart(localExtraField);
        i += 1;
      }
    }
    return localVMsgEntry;
  }
  
  public final String readName(int paramInt)
    throws VMsgFormatException
  {
    switch (paramInt)
    {
    default: 
      throw new VMsgFormatException("read status not found");
    case 0: 
      return "UNREAD";
    case 1: 
      return "READ";
    }
  }
  
  public void close()
  {
    if (this.mCursor != null) {
      this.mCursor.close();
    }
  }
  
  public int getCount()
  {
    if (this.mCursor == null) {
      return 0;
    }
    return this.mCursor.getCount();
  }
  
  /**
   * Must be called before the first nextVMsg, because a fresh cursor sits before the first row.
   */
  public boolean moveToNext()
  {
    return this.mCursor.moveToNext();
  }
  
  public String nextVMsg()
    throws VMsgFormatException
  {
    VMsgEntry localVMsgEntry;
    // This must take the same branch as query did. Otherwise readFullEntry indexes a cursor built
    // with the simplified projection.
    if (DeviceUtil.supportsExtendedFields()) {
      localVMsgEntry = readFullEntry();
    } else {
      localVMsgEntry = readBasicEntry();
    }
    return buildVMsg(localVMsgEntry);
  }
  
  /**
   * Provider columns listed here are never exported as extras. Any other column the probe finds is
   * appended to the projection.
   */
  public final Set<String> knownColumns()
  {
    Set localObject = new HashSet();
    ((Set)localObject).add("_id");
    ((Set)localObject).add("thread_id");
    ((Set)localObject).add("association_id");
    ((Set)localObject).add("address");
    ((Set)localObject).add("person");
    ((Set)localObject).add("date");
    ((Set)localObject).add("date_sent");
    ((Set)localObject).add("protocol");
    ((Set)localObject).add("read");
    ((Set)localObject).add("status");
    ((Set)localObject).add("type");
    ((Set)localObject).add("reply_path_present");
    ((Set)localObject).add("subject");
    ((Set)localObject).add("body");
    ((Set)localObject).add("service_center");
    ((Set)localObject).add("locked");
    ((Set)localObject).add("error_code");
    ((Set)localObject).add("report_date");
    ((Set)localObject).add("port");
    ((Set)localObject).add("seen");
    ((Set)localObject).add("sync_ver");
    ((Set)localObject).add("uuid");
    ((Set)localObject).add("group_msg_id");
    ((Set)localObject).add("imsi");
    ((Set)localObject).add("is_favorite");
    ((Set)localObject).add("sim_id");
    ((Set)localObject).add("creator");
    return localObject;
  }
  
  public final void query()
  {
    if (DeviceUtil.supportsExtendedFields())
    {
      List<String> localList = new ArrayList<String>();
      Set<String> localSet = knownColumns();
      Cursor localCursor = null;
      // Probe one row to find provider columns outside the known set; they are exported as extra fields.
      try
      {
        // A null projection returns every column. The limit rides in the sort order so that only
        // one row is fetched.
        localCursor = this.resolver.query(SmsProvider.CONTENT_URI, null, null, null, "date DESC LIMIT 1");
        if (localCursor != null)
        {
          String[] arrayOfString = localCursor.getColumnNames();
          int i = 0;
          while (i < arrayOfString.length)
          {
            String str = arrayOfString[i];
            // Empty or known names are skipped, so the appended list holds no projected column.
            if ((!TextUtils.isEmpty(str)) && (!localSet.contains(str)))
            {
              localList.add(str);
              MigrationLog.logDebug("new field name is :" + str);
            }
            i += 1;
          }
        }
      }
      catch (Exception localException)
      {
        // On failure the list may be partial or empty. If it is empty, the plain mProjection is
        // used.
        MigrationLog.logErrorWithException("query cloumnNanes exception!", localException);
      }
      finally
      {
        if (localCursor != null) {
          localCursor.close();
        }
      }
      if (localList.size() > 0)
      {
        // Extras go after mProjection, so readFullEntry finds them from index mProjection.length
        // on.
        String[] arrayOfString = new String[this.mProjection.length + localList.size()];
        System.arraycopy(this.mProjection, 0, arrayOfString, 0, this.mProjection.length);
        System.arraycopy(localList.toArray(), 0, arrayOfString, this.mProjection.length, localList.size());
        // "protocol is null" is needed because in SQL "protocol != 266" is not true for NULL,
        // which would drop those rows.
        this.mCursor = this.resolver.query(SmsProvider.CONTENT_URI, arrayOfString, "(type= 1 OR type= 2 OR type = 4 OR type = 5) AND (protocol !=266 OR protocol is null)", null, "date DESC");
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
