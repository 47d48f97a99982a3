package app.vmsg;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.icloud.error.VMsgFormatException;

import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class VMsgParser
{
  public String filePath;
  public Context context;
  public BufferedReader reader;
  public ContentResolver resolver;
  public int messageCount = -1;
  public VMsgEntry currentEntry;
  public HashMap<String, String> addressMap = new HashMap();
  public HashMap<String, Long> threadIdByAddress = new HashMap();
  public ArrayList<VMsgEntry> entries = new ArrayList();
  public ArrayList<String> cachedUuids = new ArrayList();
  public ArrayList<String> uuidsWithoutThread = new ArrayList();
  public ArrayList<String> cachedDates = new ArrayList();
  public ArrayList<String> cachedAddresses = new ArrayList();
  public ArrayList<ContentProviderOperation> pendingOperations = new ArrayList();
  public Set<String> columnNames = new HashSet();

  public VMsgParser(Context context, String filePath)
    throws UnsupportedEncodingException, FileNotFoundException
  {
    this.context = context;
    MigrationLog.logDebugTagged("VMsgParser", ">>>>>>parse filePath = " + filePath);
    this.resolver = context.getContentResolver();
    if (filePath == null) {
      MigrationLog.logDebugTagged("VMsgParser", "filePath must not be null.");
      return;
    }
    this.filePath = filePath;
    this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "ISO-8859-1"));

    if (DeviceUtil.isNativeSystem())
      loadColumnNames();
  }

  public final boolean restoreSmsWithUuid(ContentValues values)
  {
    String uuid = values.getAsString("uuid");
    int favorite = values.getAsInteger("is_favorite").intValue();
    MigrationLog.logDebugTagged("VMsgParser", "----favorite = " + favorite);

    if (isDuplicateByUuid(uuid, values.getAsString("date"), favorite, values.getAsString("address")))
    {
      return true;
    }

    ContentProviderOperation.Builder builder;
    if ((favorite != 0) && ((uuidsWithoutThread.contains(uuid)) || 
      (cachedUuids.contains(uuid))))
    {
      MigrationLog.logDebugTagged("VMsgParser", "update sms: " + values.toString());
      builder = ContentProviderOperation.newUpdate(SmsProvider.SMS_CONTENT_URI);
      builder.withValues(values);
      builder.withSelection("uuid=?", new String[] { uuid });
      pendingOperations.add(builder.build());
    }
    else {
      MigrationLog.logDebugRaw("insert sms: " + values.toString());
      builder = ContentProviderOperation.newInsert(SmsProvider.SMS_CONTENT_URI);
      builder.withValues(values);
      pendingOperations.add(builder.build());
    }

    // Pending operations are applied in batches of 100
    try
    {
      int i = pendingOperations.size();
      if (i % 100 == 0) {
        MigrationLog.logDebugTagged("VMsgParser", "[DM-PerfDebug]: Insert SMS started");
        this.resolver.applyBatch("sms", pendingOperations);
        MigrationLog.logDebugTagged("VMsgParser", "[DM-PerfDebug]: Insert SMS finished");
        pendingOperations.clear();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return true;
  }

  public final boolean insertSmsWithoutUuid(ContentValues values)
  {
    if (isDuplicateByDateAndAddress(values.getAsString("date"), values.getAsString("address"))) {
      return true;
    }

    MigrationLog.logDebugRaw("insert sms: " + values.toString());
    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(SmsProvider.SMS_CONTENT_URI);

    builder.withValues(values);
    pendingOperations.add(builder.build());
    try
    {
      int i = pendingOperations.size();
      if (i % 100 == 0) {
        MigrationLog.logDebugTagged("VMsgParser", "[DM-PerfDebug]: Insert SMS started");
        this.resolver.applyBatch("sms", pendingOperations);
        MigrationLog.logDebugTagged("VMsgParser", "[DM-PerfDebug]: Insert SMS finished");
        pendingOperations.clear();
      }
    } catch (Exception e) {
      MigrationLog.logErrorTaggedWithException("VMsgParser", "restoreSmsNonAcme Exception : ", e);
    }

    return true;
  }

  public final void loadColumnNames() {
    Cursor cursor = null;
    try {
      cursor = this.resolver.query(SmsProvider.SMS_CONTENT_URI, null, null, null, 
        "date DESC LIMIT 1");
      if (cursor != null) {
        Collections.addAll(this.columnNames, cursor.getColumnNames());
      }
    } catch (Exception e) {
      MigrationLog.logErrorTaggedWithException("VMsgParser", "query Vmsg columnNames exception!", e);
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  public void commitPendingOperations() {
    int size = pendingOperations.size();
    MigrationLog.logDebugTagged("VMsgParser", "Operations: size = " + size);
    if (size <= 0)
      return;
    try
    {
      MigrationLog.logDebugTagged("VMsgParser", "[DM-PerfDebug]: Insert SMS started");
      this.resolver.applyBatch("sms", pendingOperations);
      MigrationLog.logDebugTagged("VMsgParser", "[DM-PerfDebug]: Insert SMS finished");
    } catch (Exception e) {
      MigrationLog.logErrorTaggedWithException("VMsgParser", "close Exception : ", e);
    }
  }

  public final void logConversationCount() {
    Uri uri = Uri.withAppendedPath(SmsProvider.CONVERSATION_BASE_URI, "conversations");
    Cursor cursor = this.resolver.query(uri, null, null, null, null);
    if (cursor != null)
      try {
        MigrationLog.logDebugTagged("VMsgParser", ">>>>>>>current count in mmssmsdb = " + 
          cursor.getCount());
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        cursor.close();
      }
  }

  public void cacheDatesAndAddresses()
  {
    Cursor cursor = this.resolver.query(SmsProvider.SMS_CONTENT_URI, new String[] { "date", "address" }, null, null, null);
    if (cursor != null)
      try {
        if (cursor.getCount() > 0)
          while (cursor.moveToNext()) {
            String date = cursor.getString(0);
            String address = AddressNormalizer.normalizeAddress(cursor.getString(1));
            cachedDates.add(date);
            cachedAddresses.add(address);
          }
      }
      finally {
        cursor.close();
      }
  }

  public void cacheAllUuids()
  {
    Cursor cursor = this.resolver.query(
      SmsProvider.SMS_CONTENT_URI, 
      new String[] { "thread_id", "uuid", "date", "address" }, null, null, null);
    if (cursor != null)
      try {
        if (cursor.getCount() > 0)
          while (cursor.moveToNext()) {
            long threadId = cursor.getLong(0);
            String uuid = cursor.getString(1);
            String date = cursor.getString(2);
            String address = cursor.getString(3);
            MigrationLog.logDebugTagged("VMsgParser", "cacheAllUuid -> " + uuid);
            if (threadId > -1L) {
              if (!TextUtils.isEmpty(uuid)) {
                cachedUuids.add(uuid);
              }
              if (!TextUtils.isEmpty(date)) {
                cachedDates.add(date);
              }
              if (!TextUtils.isEmpty(address)) {
                cachedAddresses.add(address);
                threadIdByAddress.put(address, Long.valueOf(threadId));
              }
            } else {
              uuidsWithoutThread.add(uuid);
            }
          }
      }
      finally {
        cursor.close();
      }
  }

  public final boolean isDuplicateByUuid(String uuid, String date, int favorite, String address)
  {
    if (cachedUuids.isEmpty()) {
      return false;
    }
    if ((TextUtils.isEmpty(uuid)) || ("null".equalsIgnoreCase(uuid)))
    {
      if ((!cachedDates.contains(date)) || (!cachedAddresses.contains(address))) {
        return false;
      }
      MigrationLog.logDebugTagged("VMsgParser", "restore sms to Acme isDuplicate");
      return true;
    }
    if ((!cachedUuids.contains(uuid)) || (favorite != 0)) {
      return false;
    }
    MigrationLog.logDebugTagged("VMsgParser", "restore sms to Acme isDuplicate");
    return true;
  }

  public final boolean isDuplicateByDateAndAddress(String date, String address)
  {
    String number = AddressNormalizer.normalizeAddress(address);
    for (int i = 0; i < cachedDates.size(); i++) {
      if ((!cachedDates.get(i).equals(date)) || 
        (!cachedAddresses.get(i).equals(number))) continue;
      MigrationLog.logDebugTagged("VMsgParser", "restore sms to NonAcme isDuplicate");
      return true;
    }

    return false;
  }

  public final void checkMessageType(String value) throws VMsgFormatException {
    if (!"SMS".equalsIgnoreCase(value))
      throw new VMsgFormatException("unknown type:" + value);
  }

  public final int parseLockStatus(String value) throws VMsgFormatException {
    if ("UNLOCKED".equalsIgnoreCase(value)) {
      return 0;
    }
    if ("LOCKED".equalsIgnoreCase(value)) {
      return 1;
    }
    throw new VMsgFormatException("unknown lock status:" + value);
  }

  public final int parseBoxType(String value) throws VMsgFormatException {
    if ("INBOX".equalsIgnoreCase(value))
      return 1;
    if ("SENDBOX".equalsIgnoreCase(value))
      return 2;
    if ("OUTBOX".equalsIgnoreCase(value))
      return 4;
    if ("DRAFTBOX".equalsIgnoreCase(value))
      return 3;
    if ("FAILEDBOX".equalsIgnoreCase(value)) {
      return 5;
    }
    throw new VMsgFormatException("unknown message type:" + value);
  }

  public final int parseReadStatus(String value) throws VMsgFormatException
  {
    if ("READ".equalsIgnoreCase(value)) {
      return 1;
    }
    if ("UNREAD".equalsIgnoreCase(value)) {
      return 0;
    }
    throw new VMsgFormatException("unknown read status:" + value);
  }

  public final void parseVersion() throws IOException, VMsgFormatException
  {
    String rawString = readNonBlankLine();
    String[] propAndValues = rawString.split(":", 2);
    MigrationLog.logDebugTagged("VMsgParser", "parseVersion rawString:" + rawString);
    if (!SmsProvider.SUPPORTED_VERSIONS.contains(propAndValues[1])) {
      throw new VMsgFormatException("vmsg version not supported !");
    }
  }

  public final void parseVCard() throws IOException, VMsgFormatException {
    if (!expectLine("BEGIN:VCARD")) {
      throw new VMsgFormatException("vmsg no begin:vcard found !");
    }

    String rawString = this.reader.readLine();
    String[] propAndValues = rawString.split(":", 2);
    if (!"TEL".equals(propAndValues[0].toUpperCase())) {
      throw new VMsgFormatException("vmsg no tel prop found !");
    }
    String currentString = QuotedPrintableDecoder.decodeTelValue(propAndValues[1]);
    MigrationLog.logDebugRaw("parseTEL rawString:" + propAndValues[1] + "     current : " + 
      currentString);
    this.currentEntry.setNumber(currentString);

    if (!expectLine("END:VCARD"))
      throw new VMsgFormatException("vmsg no end:vcard found !");
  }

  public final String readNonBlankLine()
    throws IOException
  {
    String line;
    while (((line = this.reader.readLine()) != null) && (
      (line.trim().length() <= 0)));
    return line;
  }

  public final int parseSimId(String rawString)
    throws VMsgFormatException
  {
    if ("0".equals(rawString))
      return 0;
    if ("1".equals(rawString))
      return 1;
    if ("2".equals(rawString))
      return 2;
    if ("-1".equals(rawString))
      return -1;
    if ("-10".equals(rawString)) {
      return -10;
    }
    throw new VMsgFormatException("unknown simid:" + rawString);
  }

  public final long parseDate(String date)
    throws VMsgFormatException
  {
    DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    try
    {
      return df.parse(date).getTime();
    } catch (ParseException e) {
      throw new VMsgFormatException(e.getMessage());
    }
  }

  public final void parseBody() throws IOException, VMsgFormatException {
    // Box, date and body are the three essential props; only these are counted
    int propCount = 0;

    if (!expectLine("BEGIN:VBODY")) {
      throw new VMsgFormatException("parseBody: no begin:body found !");
    }
    String line;
    while ((line = readNonBlankLine()) != null)
    {
      String[] propAndValues = line.split(":", 2);
      if (propAndValues.length != 2) {
        throw new VMsgFormatException("parseBody: not a standard prop !");
      }
      String prop = propAndValues[0];
      String value = propAndValues[1];
      if ("X-BOX".equalsIgnoreCase(prop))
        this.currentEntry.setBox(parseBoxType(value));
      else if ("X-READ".equalsIgnoreCase(prop)) {
        this.currentEntry.setRead(parseReadStatus(value));
        continue;
      }
      else if ("X-LOCKED".equalsIgnoreCase(prop)) {
        this.currentEntry.setLocked(parseLockStatus(value));
        continue;
      }
      else if ("X-TYPE".equalsIgnoreCase(prop)) {
        checkMessageType(value);
        continue;
      }
      else if ("X-PROTOCOL".equalsIgnoreCase(prop)) {
        this.currentEntry.setProtocol(Integer.valueOf(value));
        continue;
      }
      else if ("Date".equalsIgnoreCase(prop))
        this.currentEntry.setDate(parseDate(value));
      else if ("X-SIMID".equalsIgnoreCase(prop)) {
        this.currentEntry.setSimId(parseSimId(value));
        continue;
      }
      else if ("X-IMSI".equalsIgnoreCase(prop)) {
        if (!TextUtils.isEmpty(value))
          this.currentEntry.setImsi(value);
        continue;
      }
      else
      {
        if ("X-UUID".equalsIgnoreCase(prop)) {
          if (TextUtils.isEmpty(value)) continue;
          this.currentEntry.setUuid(value); continue;
        }
        if ("X-ISFAVORITE".equalsIgnoreCase(prop))
          this.currentEntry.setFavorite(Integer.parseInt(value));
        else if ("X-GROUPMSGID".equalsIgnoreCase(prop)) {
          if (!TextUtils.isEmpty(value)) {
            this.currentEntry.setGroupMsgId(value); continue;
          }
        }
        else if ("X-ASSOCIATIONID".equalsIgnoreCase(prop))
          this.currentEntry.setAssociationId(Long.valueOf(value));
        else if ("NEW_FIELDS".equals(prop))
        {
          VMsgEntry.ExtraField extraField = this.currentEntry.new ExtraField();
          String[] contentValues = value.split("-", 3);

          if (!this.columnNames.contains(contentValues[0])) {
            MigrationLog.logFileDebug("can't support : " + contentValues[0]);
          }
          else {
            extraField.setName(contentValues[0]);
            extraField.setType(Integer.parseInt(contentValues[1]));
            extraField.setValue(contentValues[2]);
            this.currentEntry.addPart(extraField);
          }
        }
        else if ("Subject;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8".equalsIgnoreCase(prop))
        {
          StringBuilder tmpContent = new StringBuilder();
          tmpContent.append(value).append("\r\n");
          while ((value = readNonBlankLine()) != null)
          {
            MigrationLog.logDebugRaw("content=" + value);
            if ("END:VBODY".equalsIgnoreCase(value)) {
              propCount = propCount + 1;
              MigrationLog.logDebugTagged("VMsgParser", 
                "propCount=" + propCount);

              if (propCount != 3) {
                throw new VMsgFormatException(
                  "parseBody: vbody lack essential prop"); }
              tmpContent.delete(tmpContent.length() - 2, tmpContent.length());
              String content = QuotedPrintableDecoder.decodeQuotedPrintable(tmpContent.toString());
              MigrationLog.logDebugRaw("in parsebody:" + content);
              this.currentEntry.setContent(content);
              this.entries.add(this.currentEntry);
              return;
            }

            tmpContent.append(value).append("\r\n");
          }
          return;
        } else {
          MigrationLog.logErrorTagged("VMsgParser", "pass unknown prop:" + prop);
        }
        continue;
      }
      propCount++;
    }
  }

  public final boolean parseMessage() throws IOException, VMsgFormatException {
    MigrationLog.logDebugTagged("VMsgParser", "parse");
    if (!expectLine("BEGIN:VMSG")) {
      return false;
    }
    this.currentEntry = new VMsgEntry();

    parseVersion();

    parseVCard();

    parseBody();

    if (!expectLine("END:VMSG")) {
      return false;
    }
    return true;
  }

  public final boolean expectLine(String expectedValue)
    throws IOException, VMsgFormatException
  {
    String rawString = readNonBlankLine();
    if (rawString == null) {
      return false;
    }
    MigrationLog.logDebugTagged("VMsgParser", "readBeginVMsg rawString:" + rawString);
    if (expectedValue.equalsIgnoreCase(rawString)) {
      return true;
    }
    return false;
  }

  public boolean restoreEntry(int index)
  {
    if (this.entries.size() <= index) {
      return false;
    }
    VMsgEntry entry = this.entries.get(index);
    if (entry == null) {
      MigrationLog.logErrorTagged("VMsgParser", "current entry is null");
      return false;
    }
    String number = entry.getNumber();
    if (TextUtils.isEmpty(number)) {
      MigrationLog.logErrorTagged("VMsgParser", "current entry has no number");
      return false;
    }
    if (DeviceUtil.isNativeSystem()) {
      return restoreSmsWithUuid(buildValues(entry, number));
    }
    return insertSmsWithoutUuid(buildValues(entry, number));
  }

  public final ContentValues buildValues(VMsgEntry entry, String number) {
    ContentValues values = new ContentValues();

    values.put("type", Integer.valueOf(entry.getBox()));

    values.put("date", Long.valueOf(entry.getDate()));

    values.put("date_sent", Long.valueOf(entry.getDate()));

    if (DeviceUtil.isNativeSystem()) {
      if (entry.getAssociationId() == -1L)
        values.put("association_id", Long.valueOf(entry.getDate()));
      else {
        values.put("association_id", Long.valueOf(entry.getAssociationId()));
      }
      if ((entry.getGroupMsgId() != null) && (!entry.getGroupMsgId()
        .equals(""))) {
        values.put("group_msg_id", entry.getGroupMsgId());
      }

      if (entry.getSimId() != -1) {
        values.put("sim_id", Integer.valueOf(entry.getSimId()));
      }
      if (!TextUtils.isEmpty(entry.getImsi())) {
        values.put("imsi", entry.getImsi());
      }
      if (!TextUtils.isEmpty(entry.getUuid())) {
        values.put("uuid", entry.getUuid());
      }
      values.put("is_favorite", Integer.valueOf(entry.getFavorite()));

      for (VMsgEntry.ExtraField extraField : entry.getParts()) {
        switch (extraField.getType()) {
        case 1:
          values.put(extraField.getName(), Integer.valueOf(extraField.getValue()));
          break;
        case 2:
          values.put(extraField.getName(), Float.valueOf(extraField.getValue()));
          break;
        case 3:
          values.put(extraField.getName(), extraField.getValue());
          break;
        case 4:
          values.put(extraField.getName(), extraField.getValue().getBytes());
        }
      }
    }

    values.put("protocol", Integer.valueOf(entry.getProtocol()));

    values.put("read", Integer.valueOf(entry.getRead()));

    values.put("seen", Integer.valueOf(entry.getRead()));

    values.put("address", entry.getNumber());

    values.put("body", entry.getContent());

    values.put("locked", Integer.valueOf(entry.getLocked()));

    long threadIdByNumber = -1L;
    if (this.threadIdByAddress.get(number) != null) {
      threadIdByNumber = this.threadIdByAddress.get(number).longValue();
      MigrationLog.logDebugTagged("VMsgParser", ">>>>>>get threadId from cache   " + threadIdByNumber + 
        "   number :  " + number);
    }

    if (threadIdByNumber != -1L) {
      values.put("thread_id", Long.valueOf(threadIdByNumber));
    }
    return values;
  }

  public final void quickCountMessages() throws VMsgFormatException {
    if (this.filePath == null) {
      throw new VMsgFormatException("cannot quick get count : mIs == null");
    }

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.filePath), "ISO-8859-1"));
      messageCount = 0;
      // Set by a begin line, cleared once the matching end line has been counted
      boolean found = false;
      while (true)
      {
        String line;
        if ((line = reader.readLine()) == null) break;
        line = line.toUpperCase().trim();

        if ("BEGIN:VMSG".equals(line)) {
          MigrationLog.logDebugTagged("VMsgParser", "quickGetCount start  " + line);
          found = true;
        } else if ("END:VMSG".equals(line)) {
          MigrationLog.logDebugTagged("VMsgParser", "quickGetCount end  " + line);
          MigrationLog.logDebugTagged("VMsgParser", "found=" + found);
          if (found) {
            messageCount += 1;
            found = false;
          }
        }
      }
    }
    catch (IOException e) {
      this.messageCount = -1;
      e.printStackTrace();
    }
    finally
    {
      try
      {
        reader.close();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public void parseAll() {
    try {
      while (true) {
        if (!parseMessage()) break;
        MigrationLog.logDebugTagged("VMsgParser", "----parse success and cache all entry from file");
      }

      MigrationLog.logDebugTagged("VMsgParser", "---prev group message");
    }
    catch (IOException e) {
      e.printStackTrace();
    } catch (VMsgFormatException e) {
      e.printStackTrace();
    }
  }

  public int getMessageCount()
  {
    if (this.messageCount == -1) {
      try {
        quickCountMessages();
      } catch (VMsgFormatException e) {
        e.printStackTrace();
      }
    }
    return this.messageCount;
  }

  public void close() {
    try {
      this.reader.close();
      this.cachedDates.clear();
      this.threadIdByAddress.clear();
      this.cachedUuids.clear();
      this.uuidsWithoutThread.clear();
      this.cachedAddresses.clear();
      this.addressMap.clear();
      this.entries.clear();
      logConversationCount();
    }
    catch (Exception e)
    {
      MigrationLog.logErrorTaggedWithException("VMsgParser", "close Exception : ", e);
    }
  }
}
