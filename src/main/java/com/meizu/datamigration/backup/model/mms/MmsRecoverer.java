package com.meizu.datamigration.backup.model.mms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import address.MmsKeyBuilder;
import com.meizu.datamigration.backup.exception.MmsPduException;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.SystemUtils;

public class MmsRecoverer {

    public static int recoveredCount = 0;
    public String pduDir;
    public String xmlPath;
    public static String PDU_EXTENSION = ".pdu";
    public Context context;
    public ArrayList<MmsEntry> entries = null;
    public HashMap<String, Long> threadIdCache = new HashMap<String, Long>();
    public ArrayList<String> uuids = new ArrayList<>();
    public ArrayList<String> orphanUuids = new ArrayList<>();
    public ArrayList<String> threadKeys = new ArrayList<String>();
    public ArrayList<String> dates = new ArrayList<String>();
    public String sender = "";
    public MmsPersister persister=null;
    public ContentResolver resolver = null;

    public static String getPduExtension() {
        return PDU_EXTENSION;
    }

    public final boolean isAttachmentSame(MmsEntry entry, int selfId) {
        String fileLink = entry.getFileLink();
        String filename = parseFilePath(fileLink);
        if (TextUtils.isEmpty(filename)) {
            return false;
        }
        File filePart = new File(filename);
        File selfPartFile = new File(pduDir + File.separator + selfId);
        long totalSelfSize = 0;
        long totalPartSize = 0;
        if (filePart.exists()) {
            totalPartSize = getFolderSize(filePart);
            totalSelfSize = getFolderSize(selfPartFile);
            if (totalPartSize == totalSelfSize) {
                Logger2.info("attachment same ----------------current = " + selfId);
                return true;
            } else {
                Logger2.info("attachment different ----------------current =" + selfId);
            }
        }
        return false;
    }

    public void cacheRecentMessages() {
        String [] projection = new String[]{"_id", "thread_id", "date", "msg_box"};
        Cursor c = resolver.query(MmsUris.contentUri, projection, null, null,"date DESC");
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String id = String.valueOf(c.getInt(0));
                        long threadId = c.getLong(1);
                        String date = c.getString(2);
                        int msgBox = c.getInt(3);
                        if (!TextUtils.isEmpty(date)) {
                            dates.add(date);
                        }
                        String key = MmsKeyBuilder.build(id, msgBox, threadId, resolver);
                        if (!TextUtils.isEmpty(key)) {
                            threadKeys.add(key);
                        }
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    public void cacheAllUuids() {
        String[] projection = new String[]{"_id", "thread_id", "date", "uuid", "msg_box"};
        Cursor c = resolver.query(MmsUris.contentUri, projection, null, null, null);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String id = String.valueOf(c.getInt(0));
                        long threadId = c.getLong(1);
                        String date = c.getString(2);
                        String uuid = c.getString(3);
                        int msgBox = c.getInt(4);
                        Logger2.info("cacheAllUuid -> " + uuid);
                        if (threadId > -1) {
                            if (!TextUtils.isEmpty(uuid)) {
                                uuids.add(uuid);
                            }
                            if (!TextUtils.isEmpty(date)) {
                                dates.add(date);
                            }
                        } else {
                            orphanUuids.add(uuid);
                        }
                        String key = MmsKeyBuilder.build(id, msgBox, threadId, resolver);
                        if (!TextUtils.isEmpty(key)) {
                            threadKeys.add(key);
                        }
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    public void clearCaches() {
        dates.clear();
        uuids.clear();
        threadKeys.clear();
        orphanUuids.clear();
    }

    public final ContentValues buildContentValues(MmsEntry backupRecord) {
        ContentValues contentValues = new ContentValues();
        if (backupRecord != null) {
            contentValues.put("msg_box", backupRecord.getBoxId());
            if (!TextUtils.isEmpty(backupRecord.getMessageId())) {
                contentValues.put("m_id", backupRecord.getMessageId());
            }
            contentValues.put("date", backupRecord.getDate());
            if (!TextUtils.isEmpty(backupRecord.getSent())) {
                contentValues.put("date_sent", backupRecord.getSent());
            }
            contentValues.put("read", backupRecord.getRead());
            contentValues.put("seen", backupRecord.getSeen());
            contentValues.put("locked", backupRecord.getLock());
            contentValues.put("m_size", backupRecord.getSize());
            if (SystemUtils.isEnabled()) {
                contentValues.put("association_id", backupRecord.getAssociationId());
                contentValues.put("protocol", backupRecord.getProtocol());
                contentValues.put("is_favorite", backupRecord.getFavorite());
                if (!TextUtils.isEmpty(backupRecord.getUuid())) {
                    contentValues.put("uuid", backupRecord.getUuid());
                }
                if (!TextUtils.isEmpty(backupRecord.getImsi())) {
                    contentValues.put("imsi", backupRecord.getImsi());
                }
                if (backupRecord.isMultipart()) {
                    contentValues.put("file_link", backupRecord.getFileLink());
                    contentValues.put("slideshow_description", backupRecord.getSlideshowDescription());
                }
                if (backupRecord.getSimId() != -1) {
                    contentValues.put("sim_id", backupRecord.getSimId());
                }
            }
        }
        return contentValues;
    }

    public final boolean copyFile(String srcFileName, String destFileName, boolean overlay) {
        if (TextUtils.isEmpty(destFileName)) {
            Logger2.info(">>>>>>the destFileName is null");
            return false;
        }
        // 检查源文件
        File srcFile = new File(srcFileName);
        if (!srcFile.exists()) {
            Logger2.info(">>>>>>source file  " + srcFileName + " not exists");
            return false;
        } else if (!srcFile.isFile()) {
            Logger2.info(">>>>>src file>" + srcFileName + "is not a file");
            return false;
        }

        // 检查目标文件
        File destFile = new File(destFileName);
        if (destFile.exists()) {
            if (overlay) {
                Logger2.info(">>>>dest file >>" + destFileName + "is exists, will delete it");
                if (!destFile.delete()) {
                    Logger2.info(">>>>>>>>>copy file failed, delete dest file " + destFileName + "failed.");
                    return false;
                }
            } else {
                Logger2.info(">>>>>>>copy file failed , dest file " + destFileName + "is exists!");
                return false;
            }
        } else {
            if (!destFile.getParentFile().exists()) {
                Logger2.info(">>>>>dest file is not exists, will create it");
                if (!destFile.getParentFile().mkdirs()) {
                    Logger2.info(">>>>>copy file failed , create dest file failed.");
                    return false;
                }
            }
        }

        int byteRead = 0;
        InputStream in = null;
        OutputStream out = null;
        boolean result = true;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[10 * 1024];
            while ((byteRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteRead);
            }
            Logger2.info(">>>>>>restore file success!!!");
            result = true;
        } catch (Exception e) {
            Logger2.info(">>>>>>restore copy file failed!!" + e.getMessage());
            result = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger2.info("copyFile 1 -> " + e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger2.info("copyFile 2 -> "+e);
                }
            }
        }
        return result;
    }

    public final void restoreAttachment(int selfId, MmsEntry entry) {
        File part = new File(pduDir + File.separator + selfId);
        if (!part.exists()) {
            part.mkdirs();
        }
        File[] files = part.listFiles();
        String fileName;
        if ((files != null) && (files.length <= 1) && (files.length != 0)) {
            fileName = files[0].getAbsolutePath();
        } else {
            Logger2.warn(">>>>>>is a bad part dir");
            return;
        }
        Logger2.info(">>>>restore mms src file = " + files[0].getAbsolutePath() + "    ,    dest file = " + entry.getFileLink());
        String distFileName = parseFilePath(entry.getFileLink());
        if (TextUtils.isEmpty(distFileName)) {
            Logger2.warn(">>>can not parse dest file name");
            return;
        }
        copyFile(fileName, distFileName, true);
    }

    public int countPduFiles() {
        String[] pduFiles = listPduFiles();
        if (pduFiles == null) {
            Logger2.warn("recovery failed");
        } else {
            recoveredCount = pduFiles.length;
        }

        return recoveredCount;
    }

    public final long getFolderSize(File folder) {
        long fileSize = 0;
        try {
            if (folder.isDirectory()) {
                File[] content = folder.listFiles();
                for (int i = 0; i < content.length; i++) {
                    if (content[i].isDirectory()) {
                        fileSize += getFolderSize(content[i]);
                    } else {
                        fileSize += content[i].length();
                    }
                }
            } else {
                fileSize = folder.length();
            }
        } catch (Exception e) {
            Logger2.info("getFolderSize -> "+e);
        }
        return (fileSize);
    }

    public List<MmsEntry> readRecordsFromXml() {
        File inputFile = new File(xmlPath);
        entries = new ArrayList<MmsEntry>();
        FileInputStream is = null;
        DataInputStream dis;
        try {
            is = new FileInputStream(inputFile);
            dis = new DataInputStream(new BufferedInputStream(is));
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(dis, "UTF-8");
            while (true) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    try {
                        String name = parser.getName();
                        Logger2.info("parsing Tag=" + name);
                        if (name.equalsIgnoreCase("record")) {
                            MmsEntry entry = new MmsEntry();
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attrName = parser.getAttributeName(i);
                                if (attrName.equalsIgnoreCase("_id")) {
                                    entry.setId(parser.getAttributeValue(i));
                                    Logger2.info("parsing magId=" + entry.getMessageId());
                                } else if (attrName.equalsIgnoreCase("msg_box")) {
                                    entry.setBoxId(Integer.parseInt(parser.getAttributeValue(i)));
                                    Logger2.info("parsing boxId=" + entry.getBoxId());
                                } else if (attrName.equalsIgnoreCase("message_id")) {
                                    entry.setMessageId(parser.getAttributeValue(i));
                                    Logger2.info("parsing message id = " + entry.getMessageId());
                                } else if (attrName.equalsIgnoreCase("date")) {
                                    entry.setDate(parser.getAttributeValue(i));
                                    Logger2.info("parsing date" + entry.getDate());
                                } else if (attrName.equalsIgnoreCase("sent")) {
                                    entry.setSent(parser.getAttributeValue(i));
                                    Logger2.info("parsing sent = " + entry.getSent());
                                } else if (attrName.equalsIgnoreCase("isread")) {
                                    entry.setRead(Integer.parseInt(parser.getAttributeValue(i)));
                                    Logger2.info("parsing read =" + entry.getRead());
                                } else if (attrName.equalsIgnoreCase("seen")) {
                                    entry.setSeen(Integer.parseInt(parser.getAttributeValue(i)));
                                    Logger2.info("parsing seen = " + entry.getSeen());
                                } else if (attrName.equalsIgnoreCase("islocked")) {
                                    entry.setLock(Integer.parseInt(parser.getAttributeValue(i)));
                                    Logger2.info("parsing lock=" + entry.getLock());
                                } else if (attrName.equalsIgnoreCase("m_size")) {
                                    entry.setSize(Integer.parseInt(parser.getAttributeValue(i)));
                                    Logger2.info("parsing size=" + entry.getSize());
                                } else if (attrName.equalsIgnoreCase("address")) {
                                    entry.setAddress(parser.getAttributeValue(i));
                                    Logger2.info("parsing address=" + entry.getAddress());
                                } else if (SystemUtils.isEnabled()) {
                                    if (attrName.equalsIgnoreCase("associationid")) {
                                        entry.setAssociationId(Long.parseLong(parser.getAttributeValue(i)));
                                    } else if (attrName.equalsIgnoreCase("protocol")) {
                                        entry.setProtocol(Integer.parseInt(parser.getAttributeValue(i)));
                                        Logger2.info("parsing protocol = " + entry.getProtocol());
                                    } else if (attrName.equalsIgnoreCase("is_favorite")) {
                                        entry.setFavorite(Integer.parseInt(parser.getAttributeValue(i)));
                                        Logger2.info("parsing isfavorite = " + entry.getFavorite());
                                    } else if (attrName.equalsIgnoreCase("imsi")) {
                                        entry.setImsi(parser.getAttributeValue(i));
                                        Logger2.info("parsing imsi = " + entry.getImsi());
                                    } else if (attrName.equalsIgnoreCase("uuid")) {
                                        entry.setUuid(parser.getAttributeValue(i));
                                        Logger2.info("parsing uuid = " + entry.getUuid());
                                    } else if (attrName.equalsIgnoreCase("file_link")) {
                                        entry.setFileLink(parser.getAttributeValue(i));
                                        Logger2.info("parsing file link = " + entry.getFileLink());
                                    } else if (attrName.equalsIgnoreCase("slideshow_description")) {
                                        entry.setSlideshowDescription(parser.getAttributeValue(i));
                                        Logger2.info("parsing slideshow description = " + entry.getSlideshowDescription());
                                    } else if (attrName.equalsIgnoreCase("sim_id")) {
                                        entry.setSimId(Integer.parseInt(parser.getAttributeValue(i)));
                                        Logger2.info("parsing simId=" + entry.getSimId());
                                    }
                                }
                            }
                            entries.add(entry);
                        }
                    } catch (Exception e) {
                        Logger2.error("problem parsing text", e);
                        return null;
                    }
                }
            }
        } catch (IOException e) {
            Logger2.error("problem reading recovery xml", e);
            return null;
        } catch (XmlPullParserException e) {
            Logger2.error("problem parsing recovery xml", e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    Logger2.error("problem closing recovery xml", e2);
                }
            }
        }
        Logger2.info("MMsEntry size = " + entries.size());
        return entries;

    }

    public final long getOrCreateThreadId(Context context, HashSet<String> recipients) {
        long tid = -1;
        try {
            Class<?> threadClazz = Class.forName("android.provider.Telephony$Threads");
            Method method = threadClazz.getMethod("getOrCreateThreadId", Context.class, Set.class);
            tid = (Long) method.invoke(threadClazz, this.context, recipients);
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            Logger2.error("throw Exception : ", e);
        }
        return tid;
    }

    public final Uri getBoxUri(int boxId) {
        switch (boxId) {
            case 1:
                return Uri.parse("content://mms/inbox");
            case 2:
                return  Uri.parse("content://mms/sent");
        }
        return null;
    }

    public final boolean isDuplicateByUuid(String uuid, String date, int favorite, String address) {
        if (uuids.isEmpty()) {
            return false;
        }
        if (TextUtils.isEmpty(uuid) || "null".equalsIgnoreCase(uuid)) {
            return dates.contains(date) && threadKeys.contains(address);
        }
        return uuids.contains(uuid) && favorite == 0;
    }

    public final boolean isDuplicateByAddressDate(String address, String date) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        for (int i = 0; i < dates.size(); i++) {
            if (dates.get(i).equals(date) && threadKeys.get(i).equals(address)) {
                return true;
            }
        }

        return false;
    }

    public boolean recoverRecord(int num) throws IOException, MmsPduException {
        if (entries.size() > num) {
            MmsEntry entry = entries.get(num);
            return recoverMessage(entry, num);
        }
        return false;
    }

    public boolean recoverMessage(MmsEntry entry, int num) {
        if (entry == null) {
            return false;
        }
        if (SystemUtils.isEnabled() && isDuplicateByUuid(entry.getUuid(), entry.getDate(), entry.getFavorite(), entry.getAddress())) {
            Logger2.info(">>>>is duplicate mms");
            if (entry.isMultipart()) {
                boolean isSame = isAttachmentSame(entry, num);
                if (!isSame) {
                    Logger2.info(">>>>message is flyme and will recover the attachment");
                    restoreAttachment(num, entry);
                }
            }
            return true;
        }
        if (!SystemUtils.isEnabled() && isDuplicateByAddressDate(entry.getAddress(), entry.getDate())) {
            Logger2.info(">>>>is duplicate mms");
            return true;
        }
        String f = pduDir + File.separator + entry.getId();
        byte[] pdu;

        long startPdu = System.currentTimeMillis();
        pdu = readPduBytes(f);
        long endPdu = System.currentTimeMillis();
        Logger2.info("recoveryPdu: " + (endPdu - startPdu) + " ms");
        if (pdu == null) {
            Logger2.info("pdu persist is null");
            return false;
        }

        long startPersist = System.currentTimeMillis();
        if (persistPdu(pdu, entry)) {
            long endPersist = System.currentTimeMillis();
            Logger2.info("persistPdu: " + (endPersist - startPersist) + " ms");
            if (entry.isMultipart()) {
                long startPart = System.currentTimeMillis();
                restoreAttachment(num, entry);
                long endPart = System.currentTimeMillis();
                Logger2.info("copyPart: " + (endPart - startPart) + " ms");
            }
            return true;
        }

        Logger2.info("pdu persist is failed");
        return false;
    }

    public final String parseFilePath(String fileLink) {
        if (TextUtils.isEmpty(fileLink)) {
            return "";
        }
        if (fileLink.startsWith("file://")) {
            return Uri.parse(fileLink).getPath();
        } else if (fileLink.startsWith("content://")) {
            Uri uri = Uri.parse(fileLink);
            ContentResolver resolver = this.resolver;
            String[] projection = new String[]{"_data"};
            Cursor cursor = resolver.query(uri, projection, null, null, null);
            String path = "";
            if (cursor != null) {
                try {
                    if ((cursor.getCount() != 0) && cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                } catch (Exception e) {
                    Logger2.info("parseFilePath -> "+e);
                } finally {
                    cursor.close();
                }
            }
            return path;
        }
        return fileLink;
    }


    public final boolean persistPdu(byte[] pdu, MmsEntry entry) {
        GenericPdu restored;
        PduParser parser;
        parser = new PduParser(pdu);
        try {
            restored = parser.parse(this);
            if (restored == null) {
                Logger2.info(">>>>>pdu is null");
                return false;
            }
            if (SystemUtils.isEnabled() && isDuplicateByUuid(entry.getUuid(), entry.getDate(), entry.getFavorite(), sender)) {
                sender = "";
                Logger2.info("mms isDuplicate");
                return true;
            }
            if (!SystemUtils.isEnabled() && isDuplicateByAddressDate(sender, entry.getDate())) {
                sender = "";
                Logger2.info("mms isDuplicate NonMeizu");
                return true;
            }

            if (persister!=null) {

                MmsPersister persister = MmsPersister.getInstance(this.context);
                Uri uri = getBoxUri(entry.getBoxId());
                boolean isUpdate = false;
                if (SystemUtils.isEnabled()) {
                    boolean isFavorite = entry.getFavorite() != 0;
                    String uuid = entry.getUuid();
                    if (isFavorite && (orphanUuids.contains(uuid) || uuids.contains(uuid))) {
                        isUpdate = true;
                    }
                }
                if (isUpdate) {
                    Logger2.info("---update the mms");
                    updateMessage(persister, restored, entry);
                } else {
                    Logger2.info("---insert the mms");
                    persister.persist(restored, uri, true, false, null, entry.getProtocol(), buildContentValues(entry));
                }
            }
        } catch (MmsException e) {
            Logger2.error("persist mms failed", e);
            return false;
        }
        return true;
    }

    public final byte[] readPduBytes(String f) {
        DataInputStream dis = null;
        FileInputStream fis = null;
        byte[] pdu = null;
        try {
            fis = new FileInputStream(f);
            dis = new DataInputStream(new BufferedInputStream(fis));
            pdu = new byte[dis.available()];
            dis.read(pdu);

        } catch (IOException e) {
            Logger2.error("problem reading recovery pdu", e);
            pdu = null;
        } catch (Exception e) {
            Logger2.error("Exception  problem reading recovery pdu", e);
            pdu = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger2.error("problem closing recovery pdu", e);
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    Logger2.info("recoveryPdu -> "+e);
                }
            }
        }
        return pdu;
    }

    public final String[] listPduFiles() {
        File file = new File(pduDir);
        if (file.exists() && file.isDirectory()) {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename != null && filename.endsWith(getPduExtension());
                }
            };
            return file.list(filter);
        }
        Logger2.info("mms nothing found!");
        return null;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public MmsRecoverer(Context context, String pduDir, String xmlPath) {
        this.context = context;
        this.pduDir = pduDir;
        this.xmlPath = xmlPath;
        persister = MmsPersister.getInstance(context);
        resolver = this.context.getContentResolver();

    }

    public final void updateMessage(MmsPersister persister, GenericPdu mmsPdu, MmsEntry entry) {
        updateThreadAndFavorite(persister, mmsPdu, entry);
    }

    public final void updateThreadAndFavorite(MmsPersister persister, GenericPdu mmsPdu, MmsEntry entry) {
        Logger2.info("---update pdu");
        HashSet<String> recipients = persister.getAddresses(mmsPdu, false);
        long threadId = -1;
        if (threadIdCache.get(recipients.toString()) != null) {
            threadId = threadIdCache.get(recipients.toString());
            Logger2.info(">>>>>>get threadId from cache   " + threadId + "   number :  " + recipients);
        } else {
            threadId = getOrCreateThreadId(context, recipients);
            threadIdCache.put(recipients.toString(), threadId);
            Logger2.info(">>>>>>get or create thread from db   " + threadId + "    number :  " + recipients);
        }
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("is_favorite", entry.getFavorite());
        resolver.update(MmsUris.contentUri, values, "uuid=?", new String[]{entry.getUuid()});
    }

}
