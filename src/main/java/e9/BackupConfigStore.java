/*
 * Reads and writes the XML files that describe backups: a record.info file in the parent folder of
 * the record directories, holding record elements, and an app.info file inside a record directory,
 * holding appInfo elements. Writers parse an existing file into a DOM and append to it; when the
 * file is missing or empty, they serialize a fresh document instead. Readers use a pull parser and
 * fetch attributes by position, so each file's attributes must appear in the order the serializers
 * write them. Record lookup tries record.info on the download path and the SD card, then falls
 * back to backup folders with a matching name. Static fields hold a shared enabled flag and
 * context.
 */
package e9;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Xml;

import com.meizu.datamigration.backup.data.AppInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.SdCardHelper;
import com.meizu.datamigration.backup.utils.BackupPathUtils;
import com.ixnelia.obmevo.migration.app.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;
import org.yaml.snakeyaml.Yaml;

public class BackupConfigStore {

    private static final String TAG = "MzBackupConfig";
    /**
     * Process-wide switch, read through isEnabled and set through setEnabled; no other method here
     * checks it.
     */
    public static boolean enabled = false;
    /**
     * Shared context stored by setContext; loadAppConfig uses its own argument, not this field.
     */
    public static Context context;

    /**
     * Appends a record element to the root of a parsed record.info document; writeRecordConfig
     * calls it when the file already exists. The time attribute is the current clock in
     * milliseconds, not a value taken from the item.
     */
    public static void addRecordElement(Document document, RecordItem recordItem) {
        Element root = document.getDocumentElement();
        Element temp = document.createElement("record");
        temp.setAttribute("name", recordItem.getName());
        temp.setAttribute("size", recordItem.getRecordSize());
        temp.setAttribute("recorddir", recordItem.getRecordDir());
        temp.setAttribute("time", String.valueOf(System.currentTimeMillis()));
        root.appendChild(temp);
    }

    /**
     * Appends one appInfo element per item to the root of a parsed app.info document; an empty
     * list appends nothing. datadatadir takes the source path and sourcedir takes the version
     * name, the same mapping that parseAppInfos reads back at positions 3 and 4. Unlike
     * buildAppInfoXml, this method always sets path.
     */
    public static void addAppInfoElements(Document document, List<AppInfo> appInfos) {
        Element root = document.getDocumentElement();
        for (AppInfo appInfo : appInfos) {
            Element temp = document.createElement("appInfo");
            temp.setAttribute("name", appInfo.getName());
            temp.setAttribute("packagename", appInfo.getPackageName());
            temp.setAttribute("size", String.valueOf(appInfo.getSize()));
            temp.setAttribute("datadatadir", appInfo.getSourcePath());
            temp.setAttribute("sourcedir", appInfo.getVersionName());
            temp.setAttribute("path", appInfo.getIconPath());
            root.appendChild(temp);
        }
    }

    /**
     * The result of delete is ignored, so a missing file passes silently.
     */
    public static void deleteAppConfig(String recordDir) {
        Logger2.log(TAG, ">>>>>>>delete appConfig = " + recordDir);
        String filePath = recordDir + File.separator + "app.info";
        File file = new File(filePath);
        file.delete();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns null, not an empty document, when the file is absent or has zero length; the writers
     * use that null to choose between creating the file and appending to it. Parse errors
     * propagate to the caller.
     */
    public static Document parseDocument(String filePath) throws Exception {
        Document document = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        File file = new File(filePath);
        if (file.exists() && file.length() > 0) {
            document = builder.parse("file://" + filePath);
            // normalize merges adjacent text nodes before callers walk the tree.
            document.normalize();
            return document;
        }
        return document;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Scans the backup record.info on the SD card or the download path and returns a record when
     * the first attribute of a record element equals recordDir. The recordDir argument is only
     * compared; it does not locate the file.
     */
    public static RecordItem getRecordItem(String recordDir, boolean isSdCard) {
        String filePath = isSdCard ? (SdCardHelper.getInstance().getPath() + "backup/" + File.separator + "record.info") : (BackupPathUtils.getDownloadPath() + "backup/" + File.separator + "record.info");
        FileInputStream fileInputStream = null;
        RecordItem record = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fileInputStream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equals("record")) {
                            // Attributes are read by position: index 0 is the first attribute,
                            // which buildRecordXml writes as name, and index 3 must hold the time
                            // in milliseconds.
                            String atrrName = parser.getAttributeName(0);
                            String value = parser.getAttributeValue("", atrrName);
                            if (recordDir.equals(value)) {
                                record = new RecordItem();
                                String time = parser.getAttributeValue("", parser.getAttributeName(3));
                                // The stored milliseconds are formatted as a 14-digit
                                // yyyyMMddHHmmss string. A non-numeric time throws
                                // NumberFormatException, which the catch below does not cover, so
                                // it leaves the method after the finally block closes the stream.
                                record.setTimeFromString(DateFormat.format("yyyyMMddHHmmss", Long.parseLong(time)).toString());
                                return record;
                            }
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // A missing file (FileNotFoundException is an IOException) or malformed XML is logged
            // and gives a null result.
            Logger2.log(TAG, "getRecordItem 1 -> " + e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e2) {
                    Logger2.log(TAG, "getRecordItem 2 -> " + e2);
                }
            }
        }
        // Reached when no record matches or when an IO or parse error was caught.
        return null;
    }

    /**
     * Fallback lookup that only checks whether a folder named recordName exists under backup/.
     * Only setTimeFromString is called on the returned item, with the folder name as the time
     * string.
     */
    public static RecordItem findRecordDirItem(String recordName, boolean isSdCard) {
        RecordItem recordItem = null;
        String path = null;
        if (isSdCard) {
            path = SdCardHelper.getInstance().getPath() + "backup/";
        } else {
            path = BackupPathUtils.getDownloadPath() + "backup/";
        }
        File file = new File(path);
        File[] files = file.listFiles();
        // listFiles returns null when the folder is missing or is not a directory, so both cases
        // return null.
        if (files == null || files.length == 0) {
            return null;
        }
        // Names in one folder are unique, so at most one entry matches, but the loop still visits
        // every entry.
        for (File dir : files) {
            if (dir.isDirectory() && dir.getName().equals(recordName)) {
                recordItem = new RecordItem();
                recordItem.setTimeFromString(recordName);
            }
        }
        return recordItem;
    }

    /**
     * Builds one AppInfo per appInfo element, reading attributes 0 to 4 by position as name,
     * package, size, source path and version. The item is added at the element's END_TAG, and the
     * pull parser also reports an END_TAG for a self-closing element, so such an element is added
     * once. The stream is closed only when parsing completes; an exception leaves the closing to
     * the caller.
     */
    public static ArrayList<AppInfo> parseAppInfos(InputStream inputStream, String recordDir) throws Exception {
        ArrayList<AppInfo> appInfos = new ArrayList<>();
        AppInfo appInfo = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, "UTF-8"); //为Pull解释器设置要解析的XML数据
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    if (tag.equals("appInfo")) {
                        String name = parser.getAttributeValue("", parser.getAttributeName(0));
                        String packageName = parser.getAttributeValue("", parser.getAttributeName(1));
                        String size = parser.getAttributeValue("", parser.getAttributeName(2));
                        String sourcePath = parser.getAttributeValue("", parser.getAttributeName(3));
                        String version = parser.getAttributeValue("", parser.getAttributeName(4));
                        appInfo = new AppInfo();
                        appInfo.setName(name);
                        appInfo.setPackageName(packageName);
                        // A size that is not a decimal long throws NumberFormatException out of
                        // the method.
                        appInfo.setSize(Long.parseLong(size));
                        appInfo.setSourcePath(sourcePath);
                        appInfo.setVersionName(version);
                        // The icon path is rebuilt rather than read from the file: recordDir /r
                        // and package com.a give /r/App/com.a.apk.
                        appInfo.setIconPath(recordDir + File.separator + "App" + File.separator + packageName + ".apk");
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = parser.getName();
                    if (tag.equals("appInfo")) {
                        Logger2.log(TAG, ">>>>add appInfo = " + appInfo);
                        appInfos.add(appInfo);
                    }
                    break;
                default:
                    break;
            }
            event = parser.next();
        }
        if (inputStream != null) {
            inputStream.close();
        }
        return appInfos;
    }

    /**
     * Loads AppConfig from the app_config.yaml asset with SnakeYAML. If the asset is missing or
     * parsing fails, the stack trace is printed and the default-constructed AppConfig is returned.
     */
    public static AppConfig loadAppConfig(Context context) {
        AppConfig appConfig = new AppConfig();
        try {
            Yaml yaml = new Yaml();
            try (InputStream in = context.getAssets().open("app_config.yaml")) {
                appConfig = yaml.loadAs(in, AppConfig.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appConfig;
    }

    /**
     * Tries four sources in order and stops at the first hit: record.info on the download path,
     * record.info on the SD card if mounted, a folder named recordDir on the download path, then
     * the same folder on the SD card if mounted. Any exception from the record.info lookups, such
     * as a bad time value, is treated as not found.
     */
    public static RecordItem findRecordItem(String recordDir) {
        RecordItem recordItem = null;
        try {
            recordItem = getRecordItem(recordDir, false);
            if (null == recordItem && SdCardHelper.getInstance().isMounted()) {
                recordItem = getRecordItem(recordDir, true);
            }
        } catch (Exception e) {
            recordItem = null;
        }
        if (null == recordItem) {
            recordItem = findRecordDirItem(recordDir, false);
        }
        if (null == recordItem && SdCardHelper.getInstance().isMounted()) {
            recordItem = findRecordDirItem(recordDir, true);
        }
        return recordItem;
    }

    /**
     * Deletes from record.info each record element whose name matches an item's name, then
     * rewrites the file. The config path comes from the first item only, so all items must share
     * one parent folder.
     */
    public static void removeRecords(List<RecordItem> recordItems) {
        if (recordItems.isEmpty()) {
            return;
        }
        String recordPath = recordItems.get(0).getRecordDir();
        Logger2.log(TAG, ">>>>>>recordDir = " + recordPath);
        // Keeps everything up to and including the last separator: /x/backup/rec1 gives
        // /x/backup/record.info.
        String recordConfig = recordPath.substring(0, recordPath.lastIndexOf(File.separator) + 1) + "record.info";
        Logger2.log(TAG, " >>>>> remove records   fileName = " + recordConfig);
        try {
            Document document = parseDocument(recordConfig);
            // A missing or empty record.info means there is nothing to remove, and the file is not
            // created.
            if (null == document) {
                return;
            }
            NodeList recordList = document.getElementsByTagName("record");

            // Backwards: the list is live, and a removed record must not shift the next one past i.
            for (int i = recordList.getLength() - 1; i >= 0; i--) {
                Element node = (Element) recordList.item(i);
                String recordName = node.getAttribute("name");

                for (int j = 0; j < recordItems.size(); j++) {
                    RecordItem recordItem = recordItems.get(j);
                    if (recordItem.getName().equals(recordName)) {
                        // Only the first nested item child is detached before the record itself.
                        NodeList nodeList = node.getElementsByTagName("item");
                        Node item = nodeList.item(0);
                        if (item != null) {
                            node.removeChild(item);
                        }

                        // The record is detached from the document's first child, which is the
                        // root when the file begins with the backup element. If recordItems holds
                        // the same name twice, the second removeChild throws because the node is
                        // already detached; the catch logs it, and the file is not rewritten.
                        Node firstChild = document.getFirstChild();
                        firstChild.removeChild(node);
                    }
                }
            }
            // The file is rewritten even when no record matched.
            writeDocument(recordConfig, document);
        } catch (Exception e) {
            Logger2.log(TAG, "removeRecords -> " + e);
        }
    }

    /**
     * Serializes a new record.info with a backup root holding one record; writeRecordConfig uses
     * it when no config file exists yet. As in addRecordElement, time is the current clock in
     * milliseconds.
     */
    public static String buildRecordXml(RecordItem recordItem) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "backup");
        serializer.startTag("", "record");
        serializer.attribute("", "name", recordItem.getName());
        serializer.attribute("", "size", recordItem.getRecordSize());
        serializer.attribute("", "recorddir", recordItem.getRecordDir());
        serializer.attribute("", "time", String.valueOf(System.currentTimeMillis()));
        serializer.endTag("", "record");
        serializer.endTag("", "backup");
        serializer.endDocument();
        String xml = writer.toString();
        writer.close();
        return xml;
    }

    /**
     * Serializes a fresh app.info with a backup root and one appInfo per item, in the attribute
     * order parseAppInfos reads. An empty list gives a root with no children, but
     * writeAppInfoConfig returns early on an empty list.
     */
    public static String buildAppInfoXml(List<AppInfo> appInfos) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "backup");
        for (AppInfo appInfo : appInfos) {
            serializer.startTag("", "appInfo");
            serializer.attribute("", "name", appInfo.getName());
            serializer.attribute("", "packagename", appInfo.getPackageName());
            serializer.attribute("", "size", String.valueOf(appInfo.getSize()));
            serializer.attribute("", "datadatadir", appInfo.getSourcePath());
            serializer.attribute("", "sourcedir", appInfo.getVersionName());
            // path is left out for a null or empty icon path; parseAppInfos does not read it and
            // rebuilds the path instead.
            if (!TextUtils.isEmpty(appInfo.getIconPath())) {
                serializer.attribute("", "path", appInfo.getIconPath());
            }
            serializer.endTag("", "appInfo");
        }
        serializer.endTag("", "backup");
        serializer.endDocument();
        String xml = writer.toString();
        return xml;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setEnabled(boolean enabled1) {
        enabled = enabled1;
    }

    /**
     * Overwrites filePath with content encoded in the platform default charset. The file is
     * created if absent, but its parent folder must exist or FileOutputStream throws.
     */
    public static void writeTextFile(String filePath, String content) throws Exception {
        File file = new File(filePath);
        FileOutputStream out = new FileOutputStream(file);
        OutputStreamWriter writer = new OutputStreamWriter(out);
        try {
            writer.write(content);
        } finally {
            writer.close();
            out.close();
        }
    }

    /**
     * Serializes the DOM back to filePath as indented UTF-8 XML. The file is opened, and so
     * truncated, before the transform runs; a failed transform is logged and rethrown after both
     * streams are closed, and the file may be left empty or partial.
     */
    public static void writeDocument(String filePath, Document document) throws Exception {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        //设置输出结果
        DOMSource domSource = new DOMSource(document);
        // These keys are the literal names behind OutputKeys.ENCODING and OutputKeys.INDENT.
        transformer.setOutputProperty("encoding", "UTF-8");
        transformer.setOutputProperty("indent", "yes"); //自动换行
        FileOutputStream out = new FileOutputStream(filePath);
        PrintWriter pw = new PrintWriter(out);
        StreamResult xmlResult = new StreamResult(pw);
        try {
            //输出XML文件
            transformer.transform(domSource, xmlResult);
        } catch (Exception e) {
            Logger2.log(TAG, e.toString());
            throw e;
        } finally {
            pw.close();
            out.close();
        }
    }

    /**
     * Adds recordItem to record.info in the parent folder of its record directory and creates the
     * file if it is missing or empty. A null item is ignored. A directory path with no separator
     * makes lastIndexOf return -1, and substring then throws.
     */
    public static void writeRecordConfig(RecordItem recordItem) throws Exception {
        Logger2.log(TAG, ">>>>>writeToConfig>>>recordItem  = " + recordItem);
        if (null == recordItem) {
            return;
        }
        // For example, /x/backup/rec1 gives /x/backup. A path such as /rec1 gives an empty string,
        // which skips the write.
        String recordFile = recordItem.getRecordDir().substring(0, recordItem.getRecordDir().lastIndexOf(File.separator));
        if (!TextUtils.isEmpty(recordFile)) {
            String configFile = recordFile + File.separator + "record.info";
            Document document = parseDocument(configFile);
            if (null == document) {
                writeTextFile(configFile, buildRecordXml(recordItem));
            } else {
                addRecordElement(document, recordItem);
                writeDocument(configFile, document);
            }
        }
    }

    /**
     * Records the given apps in recordDir/app.info, appending to an existing non-empty file or
     * creating a new one; an empty list writes nothing. The recordDir folder must already exist.
     */
    public static void writeAppInfoConfig(List<AppInfo> appInfos, String recordDir) throws Exception {
        Logger2.log(TAG, ">>>>>writeToConfig>>>appInfo  = " + appInfos + ",   recordDir = " + recordDir);
        if (appInfos.isEmpty()) {
            return;
        }
        String configFile = recordDir + File.separator + "app.info";

        Document document = parseDocument(configFile);
        if (null == document) {
            writeTextFile(configFile, buildAppInfoXml(appInfos));
        } else {
            addAppInfoElements(document, appInfos);
            writeDocument(configFile, document);
        }
    }
}
