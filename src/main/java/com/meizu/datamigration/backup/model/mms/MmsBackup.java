/*
 * Backs up MMS messages from the mms content provider. A constructor runs the query into cursor.
 * The caller then walks it with moveToFirst and moveToNext and calls getPdu once per row, and
 * finishes with writeXml and close. Each getPdu reads the current row into an MmsEntry, may copy
 * its attachment file under savePath, loads the message through MmsPersister and returns the bytes
 * made by PduComposer. Entries that succeed pile up in records, which writeXml turns into one
 * record element each. The multiSim flag, set by the query path taken, decides which column
 * positions buildPdu reads and whether sim_id is written.
 */
package com.meizu.datamigration.backup.model.mms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import address.MmsKeyBuilder;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduComposer;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.SimCardUtils;
import com.meizu.datamigration.backup.utils.SystemUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class MmsBackup {

    public ContentResolver resolver;
    public MmsPersister mmsProvider;
    public Context context;
    /**
     * Result of queryMessages or queryBySims; null when no query returned a cursor, which getCount
     * turns into 0 but the move methods do not guard against.
     */
    public Cursor cursor;

    /**
     * In projectionSimId, index 16 holds sim_id and thread_id moves to 17, so buildPdu reads 16 or
     * 17 directly depending on multiSim.
     */
    public static int SLIDESHOW_DESCRIPTION_COLUMN = 15;
    public static int THREAD_ID_COLUMN = 16;

    /**
     * Keyed by an entry's file link; buildPdu copies an attachment only when its link is present
     * here with true, and passes over a link that is absent.
     */
    public HashMap<String, Boolean> partExists = new HashMap<String, Boolean>();

    /**
     * Entries in the order buildPdu succeeded; writeXml writes exactly these, so a row whose PDU
     * failed is left out of the XML.
     */
    public List<MmsEntry> records = new ArrayList<MmsEntry>();

    public static String FILE_SUFFIX = ".pdu";
    /**
     * Indices into the query projections; positions 0 to 7 are the same in all three, and 8 to 15
     * match only in projectionWithSim and projectionSimId.
     */
    public static int ID_COLUMN = 0;
    public static int MSG_BOX_COLUMN = 1;
    public static int MESSAGE_ID_COLUMN = 2;
    public static int DATE_COLUMN = 3;
    public static int DATE_SENT_COLUMN = 4;
    public static int READ_COLUMN = 5;
    public static int SEEN_COLUMN = 6;
    public static int LOCKED_COLUMN = 7;
    public static int ASSOCIATION_ID_COLUMN = 8;
    public static int PROTOCOL_COLUMN = 9;
    public static int FAVORITE_COLUMN = 10;
    public static int M_SIZE_COLUMN = 11;
    public static int IMSI_COLUMN = 12;
    public static int UUID_COLUMN = 13;
    public static int FILE_LINK_COLUMN = 14;
    /**
     * Set false by queryMessages and true by queryBySims once simId has a value; buildPdu uses it
     * to pick column positions and writeXml to add sim_id.
     */
    public boolean multiSim = false;

    /**
     * Used by queryMessages when SystemUtils.isEnabled(); 17 columns with thread_id last at index
     * 16.
     */
    public String[] projectionWithSim = { "_id", "msg_box", "m_id", "date", "date_sent", "read", "seen",
        "locked", "association_id", "protocol", "is_favorite", "m_size", "imsi", "uuid", "file_link",
        "slideshow_description", "thread_id" };

    /**
     * Used when SystemUtils.isEnabled() is false; only 10 columns, so the constants from 8 upward
     * must not be read against it.
     */
    public String[] projectionBasic = { "_id", "msg_box", "m_id", "date", "date_sent", "read", "seen", "locked", "m_size",
        "thread_id" };

    /**
     * Used for every queryBySims call; sim_id is inserted at 16, shifting thread_id to 17.
     */
    public String[] projectionSimId = { "_id", "msg_box", "m_id", "date", "date_sent", "read", "seen",
        "locked", "association_id", "protocol", "is_favorite", "m_size", "imsi", "uuid", "file_link",
        "slideshow_description", "sim_id","thread_id" };

    /**
     * Runs queryMessages at once, so the cursor is ready for moveToFirst when construction
     * returns.
     */
    public MmsBackup(Context context) {
        this.context = context;
        resolver = context.getContentResolver();
        mmsProvider = MmsPersister.getInstance(this.context);
        queryMessages();
    }

    /**
     * Limits the backup to the given SIM slots through queryBySims, which sets multiSim.
     */
    public MmsBackup(Context context,int[] simId) {
        this.context = context;
        resolver = context.getContentResolver();
        mmsProvider = MmsPersister.getInstance(this.context);
        queryBySims(simId);
    }

    public final void saveAttachment(int sourceId,MmsEntry entry,String savePath){
        File folder = new File(savePath + File.separator +sourceId);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String fileLink = entry.getFileLink();
        if(TextUtils.isEmpty(fileLink)){
            Logger2.debug(">>>>>>flyme attachment is null");
            return ;
        }
        String destFilePath = folder + File.separator + fileLink.substring(fileLink.lastIndexOf(File.separator)+1);
        String srcFilePath = resolveFilePath(fileLink);
        if(TextUtils.isEmpty(srcFilePath))
            return;
        copyFile(srcFilePath,destFilePath,false);
    }

    /**
     * Turns the cursor's current row into PDU bytes and records its MmsEntry; the caller must have
     * positioned the cursor first. The entry id is count plus .pdu, so count 3 gives 3.pdu, and
     * savePath is only used for the attachment copy. Any exception returns an empty array and
     * leaves records unchanged, so a length of 0 marks a skipped message.
     */
    public final byte[] buildPdu(int count,String savePath) {

        try {
            String sourceId = String.valueOf(cursor.getInt(ID_COLUMN));
            String pduId = count + MmsBackup.FILE_SUFFIX;
            MmsEntry entry = new MmsEntry();
            entry.setId(pduId);
            entry.setBoxId(cursor.getInt(MSG_BOX_COLUMN));
            entry.setMessageId(cursor.getString(MESSAGE_ID_COLUMN));
            entry.setDate(cursor.getString(DATE_COLUMN));
            entry.setSent(cursor.getString(DATE_SENT_COLUMN));
            entry.setRead(cursor.getInt(READ_COLUMN));
            entry.setSeen(cursor.getInt(SEEN_COLUMN));
            entry.setLock(cursor.getInt(LOCKED_COLUMN));
            // Columns 8 to 15 sit at the same positions in projectionWithSim and projectionSimId;
            // projectionBasic has no such columns, hence the else branch.
            if (SystemUtils.isEnabled()) {
                // 大小和associationId
                entry.setSize(cursor.getInt(M_SIZE_COLUMN));
                entry.setAssociationId(cursor.getLong(ASSOCIATION_ID_COLUMN));
                // 协议类型
                entry.setProtocol(cursor.getInt(PROTOCOL_COLUMN));
                // 收藏与否
                entry.setFavorite(cursor.getInt(FAVORITE_COLUMN));
                // 国际移动用户识别码
                entry.setImsi(cursor.getString(IMSI_COLUMN));
                entry.setUuid(cursor.getString(UUID_COLUMN));
                // 彩信组件标识和描述
                if (entry.isMultipart()) {
                    entry.setFileLink(cursor.getString(FILE_LINK_COLUMN));
                    entry.setSlideshowDescription(cursor.getString(SLIDESHOW_DESCRIPTION_COLUMN));
                }
                // With projectionSimId, index 16 (THREAD_ID_COLUMN) holds sim_id and thread_id
                // sits at 17; with projectionWithSim, index 16 is thread_id.
                if(multiSim){
                    entry.setSimId(cursor.getInt(THREAD_ID_COLUMN));
                    entry.setAddress(MmsKeyBuilder.build(String.valueOf(cursor.getInt(ID_COLUMN)),
                        cursor.getInt(MSG_BOX_COLUMN),cursor.getLong(17),resolver));
                }else{
                    entry.setAddress(MmsKeyBuilder.build(String.valueOf(cursor.getInt(ID_COLUMN)),
                        cursor.getInt(MSG_BOX_COLUMN),cursor.getLong(16),resolver));
                }

                // A link mapped to false is only logged, and a link missing from partExists is
                // passed over without a log line.
                if(entry.isMultipart() && partExists.containsKey(entry.getFileLink())){
                    if(partExists.get(entry.getFileLink())){
                        saveAttachment(count,entry,savePath);
                    }else{
                        Logger2.info("flyme part not exists!");
                    }
                }

            } else {
                // projectionBasic positions are 8 for m_size and 9 for thread_id, projectionSimId's
                // (multiSim) 11 and 17. Protocol 1 makes the entry non-multipart, so no attachment
                // is copied on this path.
                entry.setSize(cursor.getInt(multiSim ? M_SIZE_COLUMN : 8));
                entry.setAddress(MmsKeyBuilder.build(String.valueOf(cursor.getInt(ID_COLUMN)),
                    cursor.getInt(MSG_BOX_COLUMN),cursor.getLong(multiSim ? 17 : 9),resolver));
                entry.setUuid("");
                entry.setImsi("");
                entry.setProtocol(1);
                entry.setAssociationId(-1);
                entry.setFavorite(0);
            }

            Uri contentUri = MmsUris.contentUri;
            GenericPdu item = mmsProvider
                .load(Uri.withAppendedPath(contentUri, sourceId), entry);
            byte[] data = new PduComposer(context, item).make();
            records.add(entry);
            return data;
        } catch (MmsException e) {
            Logger2.error("loading pdu failed", e);
        } catch (Exception e) {
            Logger2.error("has some exception = ",e);
            if(e instanceof IllegalArgumentException){
                Logger2.warn("because tr_id is null and it is a expired message");
            }
        }
        return new byte[0x0];
    }

    public void close() {
        if (cursor != null)
            cursor.close();
    }

    /**
     * Copies src to dess in 10 KiB chunks and reports success. It returns false for an empty
     * destination, a source that is missing or not a regular file, a failed delete or mkdirs, or
     * any exception while copying. An existing destination with over false counts as success
     * without any copying.
     */
    public final boolean copyFile(String src, String dess, boolean over) {
        if (TextUtils.isEmpty(dess)) {
            Logger2.debug(">>>the destFile name is null");
            return false;
        }
        boolean result = true;
        File sfile = new File(src);
        if (!sfile.exists()) {
            Logger2.debug(">>>>>>source file  " + src + " not exists");
            return false;
        }
        if (!sfile.isFile()) {
            Logger2.debug(">>>>>src file>" + src + "is not a file");
            return false;
        }
        File dfile = new File(dess);
        if (dfile.exists()) {
            if (over) {
                Logger2.debug(">>>>dest file >>" + dess + "is exists, will delete it");
                if (!dfile.delete()) {
                    result = false;
                    Logger2.debug(">>>>>>>>>copy file failed, delete dest file " + dess
                        + "failed.");
                }
            } else {
                // an existing destination is kept as it is
                return true;
            }
        } else {
            // Missing parent folders are created first, since opening the FileOutputStream needs
            // them.
            if (!dfile.getParentFile().exists()) {
                Logger2.debug(">>>>>dest file is not exists, will create it");
                if (!dfile.getParentFile().mkdirs()) {
                    result = false;
                    Logger2.debug(">>>>>copy file failed , create dest file failed.");
                }
            }
        }
        if (result) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(sfile);
                out = new FileOutputStream(dfile);
                byte[] buffer = new byte[1024*10];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                Logger2.debug(">>>>backup>>copy file success!!!");
            } catch (Exception e) {
                Logger2.debug(">>>>>>restore copy file failed!!" + e.getMessage());
                result = false;
            }finally{
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger2.debug("copyFile 1 -> " + e);
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Logger2.debug("copyFile 2 -> " + e);
                    }
                }        
            }
            
        }
        return result;
    }

    public byte[] getPdu(int count,String savePath) {
        return buildPdu(count,savePath);
    }

    /**
     * Returns 0 instead of throwing when no cursor was obtained, as when both queryBySims queries
     * returned null.
     */
    public int getCount() {
        if (cursor == null)
            return 0;
        else
            return cursor.getCount();
    }

    /**
     * Selects rows whose msg_box is 1 or 2 and m_type is 128 or 132, newest first. The projection
     * follows SystemUtils.isEnabled(), the same flag buildPdu checks, so that the column positions
     * it reads match.
     */
    public final void queryMessages() {
        multiSim = false;

        if (SystemUtils.isEnabled()) {
            cursor = resolver.query(MmsUris.contentUri, projectionWithSim,
                 "(msg_box = 1 OR msg_box = 2) AND (m_type = 128 OR m_type = 132)",
                null, "date DESC");
        } else {
            cursor = resolver.query(MmsUris.contentUri, projectionBasic,
                 "(msg_box = 1 OR msg_box = 2) AND (m_type = 128 OR m_type = 132)",
                null, "date DESC");
        }
    }

    /**
     * Runs one query per value in simId and merges them. Value 1 keeps rows whose imsi equals the
     * value from SimCardUtils.getImsi(context, 1), or the empty literal when that is empty. Any
     * other value keeps rows whose imsi differs from it, or any non-null imsi when it is empty.
     * Example: {1, 2} yields the matching rows and then the rest, each part sorted by date DESC
     * but not interleaved.
     */
    public final void queryBySims(final int simId[]){

        // One slot per simId value in order, so simId holds at most two values; an unused slot
        // stays null.
        Cursor[] cursors = new Cursor[2];
        String imsi0 = SimCardUtils.getImsi(context,1);
        for(int i = 0; i < simId.length;i++){
            int currentsimId = simId[i];
            Logger2.debug(">>>>>currentsimId = " + currentsimId);
            multiSim = true;
            if(currentsimId == 1){       
                cursors[i] = resolver.query(MmsUris.contentUri, projectionSimId,
                    "(msg_box = 1 OR msg_box = 2) AND (m_type = 128 OR m_type = 132) AND imsi = " + (TextUtils.isEmpty(imsi0) ? "''" : imsi0) , null,"date DESC");
            }else{
                String selection_imsi =  "(msg_box = 1 OR msg_box = 2) AND (m_type = 128 OR m_type = 132) AND ";
                if(TextUtils.isEmpty(imsi0)){
                    selection_imsi = selection_imsi + (" imsi is not null");
                }else{
                    selection_imsi = selection_imsi + ("imsi != " + imsi0);
                }
                cursors[i] = resolver.query(MmsUris.contentUri, projectionSimId,
                    selection_imsi , null,"date DESC");
            }  
        }

        // The MergeCursor is created only if at least one query returned a cursor. Otherwise
        // cursor keeps its earlier value, null when called from the constructor.
        if(cursors[0] != null || cursors[1] != null){
            cursor = new MergeCursor(cursors);
        } 
    }

    /**
     * The move methods call cursor with no null check, so they need a query to have produced a
     * cursor.
     */
    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    public boolean moveToNext() {
        return cursor.moveToNext();
    }

    public boolean moveToPrevious() {
        return cursor.moveToPrevious();
    }

    public final String resolveFilePath(String filePath) {
        String path = "";

        Logger2.debug(">>>>>>>>>>parseFilePath   filePath = " + filePath);
        Cursor cur = null;
        if (TextUtils.isEmpty(filePath))
            return path;

        if (filePath.startsWith("file://")) {
            Uri uri = Uri.parse(filePath);
            path = uri.getPath();
            Logger2.debug(">>>>>file>>>path = " + path);
        } else if (filePath.startsWith("content://")) {
            Uri uri = Uri.parse(filePath);

            cur = resolver.query(uri, new String[] {"_data"},
                    null, null, null);
            if (cur != null) {
                try {
                    if(cur.getCount() != 0 && cur.moveToFirst()){
                        path =  cur.getString(0);
                        Logger2.debug(">>>content>>path = " + path);
                    }

                } catch (Exception e) {
                    Logger2.debug("parseFilePath -> " + e);
                } finally{
                    cur.close();
                }
            }
        }else{
            path = filePath;
            Logger2.debug(">>>>>>real>>>path = " + path);
        }
        return path;
    }

    /**
     * Writes each entry in records as a record element under an mms root, in UTF-8. message_id,
     * sent, imsi and uuid are dropped when empty. Multipart entries add file_link and
     * slideshow_description, as empty strings when unset, and sim_id appears only for multiSim
     * backups. Returns false on an IOException; once the file was opened it is synced and closed
     * either way.
     */
    public boolean writeXml(File filePath) {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(filePath);

            DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos));
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(dos, "UTF-8");
            serializer.startDocument("UTF-8", null);
            serializer.startTag(null, "mms");

            for (MmsEntry entry : records) {
                serializer.startTag(null, "record");
                serializer.attribute(null, "_id", entry.getId());
                serializer.attribute(null, "msg_box", String.valueOf(entry.getBoxId()));
                if (!TextUtils.isEmpty(entry.getMessageId())) {
                    serializer.attribute(null, "message_id", entry.getMessageId());
                }
                // date is always written, as the text null when the row had no date.
                serializer.attribute(null, "date", String.valueOf(entry.getDate()));
                if (!TextUtils.isEmpty(entry.getSent())) {
                    serializer.attribute(null, "sent", entry.getSent());
                }
                serializer.attribute(null, "isread", String.valueOf(entry.getRead()));
                serializer.attribute(null, "seen", String.valueOf(entry.getSeen()));
                serializer.attribute(null, "islocked", String.valueOf(entry.getLock()));
                serializer.attribute(null, "associationid", String.valueOf(entry.getAssociationId()));
                serializer.attribute(null, "protocol", String.valueOf(entry.getProtocol()));
                serializer.attribute(null, "is_favorite", String.valueOf(entry.getFavorite()));
                serializer.attribute(null, "m_size", String.valueOf(entry.getSize()));
                serializer.attribute(null, "address", String.valueOf(entry.getAddress()));
                if (!TextUtils.isEmpty(entry.getImsi()))
                    serializer.attribute(null, "imsi", entry.getImsi());
                if (!TextUtils.isEmpty(entry.getUuid()))
                    serializer.attribute(null, "uuid", entry.getUuid());
                if (entry.isMultipart()) {
                    serializer.attribute(null, "file_link",
                        TextUtils.isEmpty(entry.getFileLink()) ? "" : entry.getFileLink());
                    serializer.attribute(null, "slideshow_description",
                        TextUtils.isEmpty(entry.getSlideshowDescription()) ? "" : entry.getSlideshowDescription());
                }

                // multiSim is fixed by the query path of this instance, so all records either
                // carry sim_id or none do.
                if(multiSim){
                    serializer.attribute(null, "sim_id", String.valueOf(entry.getSimId()));
                }
                serializer.endTag(null, "record");
            }

            serializer.endTag(null, "mms");
            serializer.endDocument();
            serializer.flush();
            // The buffered bytes must reach fos here, before the finally block syncs and closes
            // it.
            dos.flush();
            return true;
        } catch (IOException e) {
            Logger2.error("problem writing xml", e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    // sync the file to disk through the hidden android.os.FileUtils
                    try {
                        Class<?> fileUtils = Class.forName("android.os.FileUtils");
                        Method sync = fileUtils.getMethod("sync", FileOutputStream.class);
                        // sync is static, so no instance is needed as the receiver.
                        sync.invoke(null, fos);
                    } catch(ClassNotFoundException|IllegalAccessException|InvocationTargetException|NoSuchMethodException e){
                        Logger2.error("Throw Exception",e);
                    }

                    // Closed after the sync attempt, so a missing FileUtils never leaves the file
                    // open.
                    fos.close();
                } catch (IOException e) {
                    Logger2.error("problem closing backup xml", e);
                }
            }
        }
    }
}
