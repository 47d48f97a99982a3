/*
 * Stores setting records as a flat UTF-8 XML file, reads them back, and supplies the file and path
 * helpers used during restore. writeItems emits an items root with one item element per record,
 * carrying a category attribute and key and value children; ringtone records also get type,
 * original and target children. readItems walks the same structure with a pull parser and rebuilds
 * SettingItem or RingtoneItem objects. While reading, each ringtone target is rebased onto the
 * restore root by buildDestPath, and each type is passed through mapType, which depends on
 * SettingsCategories.initTypes having filled typeValues.
 */
package app.valmevo;

import android.annotation.TargetApi;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;

import com.meizu.datamigration.backup.utils.Logger2;

import com.meizu.datamigration.backup.exception.BackupException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class BackupXml {

    /**
     * Writes every item into xmlFile, replacing any earlier content. An empty list returns before
     * the file is opened, so an existing file is left untouched.
     */
    @TargetApi(19)
    public static void writeItems(File xmlFile, List<SettingItem> items) throws IOException {
        if (items.size() == 0)
            return;
        FileOutputStream fileOutStream = null;

        try {
            // Opening the stream creates the file, or truncates it to zero length if it already
            // exists.
            fileOutStream = new FileOutputStream(xmlFile);
            DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fileOutStream));

            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(dos, "UTF-8");

            // The declaration names UTF-8 and marks the document as standalone.
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag(null, "items");
            for (SettingItem item : items) {
                xmlSerializer.startTag(null, "item");
                xmlSerializer.attribute(null, "category", item.getCategory());
                // Ringtone records get their three extra children before key and value; readItems
                // accepts them in any order within an item.
                if (item instanceof RingtoneItem) {
                    xmlSerializer.startTag(null, "type");
                    // Concatenating with the empty string writes the int type as decimal text. For
                    // original and target below, a null path is written as the text null, which
                    // buildDestPath later turns into an empty target because it contains no backup
                    // segment.
                    xmlSerializer.text("" + ((RingtoneItem) item).getType());
                    xmlSerializer.endTag(null, "type");

                    xmlSerializer.startTag(null, "original");
                    xmlSerializer.text("" + ((RingtoneItem) item).getOriginal());
                    xmlSerializer.endTag(null, "original");

                    xmlSerializer.startTag(null, "target");
                    xmlSerializer.text("" + ((RingtoneItem) item).getTarget());
                    xmlSerializer.endTag(null, "target");
                }
                xmlSerializer.startTag(null, "key");
                xmlSerializer.text(item.getKey());
                xmlSerializer.endTag(null, "key");
                xmlSerializer.startTag(null, "value");
                // The value is stored as its toString text, so an Integer 1 and a Float 1.0 are
                // written as 1 and 1.0. Both come back from readItems as strings.
                xmlSerializer.text(item.getValue().toString());
                xmlSerializer.endTag(null, "value");
                xmlSerializer.endTag(null, "item");
            }
            xmlSerializer.endTag(null, "items");
            xmlSerializer.endDocument();

            // Flushing pushes the buffered bytes through to the file stream before the streams are
            // closed.
            dos.flush();
            dos.close();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            Logger2.debug("writeToXml -> " + e);
            throw e;
        } finally {
            if (null != fileOutStream) {
                try {
                    try {
                        // FileUtils is reached by reflection, so a failure to find or call sync is
                        // only logged and never reaches the caller.
                        Class<?> fileUtils = Class.forName("android.os.FileUtils");
                        // sync is static, so no instance is needed as the receiver.
                        fileUtils.getMethod("sync", FileOutputStream.class).invoke(null, fileOutStream);
                    } finally {
                        // Closing sits in an inner finally so that the file stream is closed even
                        // when the reflective sync lookup or call throws.
                        fileOutStream.close();
                    }
                } catch (IOException e) {
                    Logger2.error("fail to close settings backup xml ",e);
                } catch (ClassNotFoundException
                        | IllegalAccessException | InvocationTargetException
                        | NoSuchMethodException e) {
                    Logger2.error("Throw Exception",e);
                }
            }
        }
    }

    /** Reads the setting items from the backup xml; ringtone targets are resolved against rootDir. */
    public static List<SettingItem> readItems(File xmlFile, String rootDir) {

        // Parse and I/O errors are logged and end parsing early, and the items completed before
        // the error are still returned. A missing file therefore yields an empty list rather than
        // an exception.
        List<SettingItem> items = new ArrayList<SettingItem>();
        // currItem holds the item whose start tag was seen last, until its end tag adds it to the
        // list.
        SettingItem currItem = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();

        FileInputStream fileInStream = null;
        try {
            fileInStream = new FileInputStream(xmlFile);
            xmlPullParser.setInput(fileInStream, "UTF-8");

            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tagName = xmlPullParser.getName();
                    // A new items element discards everything collected so far, so only items
                    // after the last items start tag survive.
                    if (tagName.equals("items")) {
                        items = new ArrayList<SettingItem>();
                    }
                    if (tagName.equals("item")) {
                        String category = xmlPullParser.getAttributeValue(null, "category");
                        // Only the exact category ringtone builds a RingtoneItem; any other
                        // category, such as database or font, builds a plain SettingItem.
                        if (!category.equals("ringtone"))
                            currItem = new SettingItem();
                        else
                            currItem = new RingtoneItem();

                        currItem.setCategory(category);
                    }
                    if (tagName.equals("key")) {
                        // nextText reads the element's text and moves onto its end tag, so that
                        // end tag never reaches the END_TAG case below.
                        currItem.setKey(xmlPullParser.nextText());
                    }
                    if (tagName.equals("value")) {
                        // The value is kept as a String; callers parse it into the type they need.
                        currItem.setValue(xmlPullParser.nextText());
                    }

                    // The type, original and target tags take effect only inside a ringtone item;
                    // inside any other item they are ignored.
                    if ((currItem != null) && (currItem instanceof RingtoneItem)) {
                        // The type text is trimmed, parsed as an int and remapped through mapType.
                        // Non-numeric text throws NumberFormatException, which this method's catch
                        // does not handle.
                        if (tagName.equals("type")) {
                            ((RingtoneItem) currItem).setType(mapType(Integer.parseInt(xmlPullParser
                                    .nextText().trim())));
                        }

                        if (tagName.equals("original")) {
                            ((RingtoneItem) currItem).setOriginal(xmlPullParser.nextText());
                        }

                        // Rebasing onto rootDir can produce an empty string when the target has no
                        // backup segment or resolves outside rootDir.
                        if (tagName.equals("target")) {
                            ((RingtoneItem) currItem).setTarget(buildDestPath(xmlPullParser.nextText(), rootDir));
                        }
                    }

                    break;

                case XmlPullParser.END_TAG:

                    // Only the end of an item element commits the current record, because the end
                    // tags of its children were already consumed by nextText.
                    if (xmlPullParser.getName().equals("item")) {
                        items.add(currItem);
                        currItem = null;
                    }
                    break;
                default:
                    break;
                }
                eventType = xmlPullParser.next();
            }

        } catch (XmlPullParserException | IOException e) {
            Logger2.debug("backupFromXml 1 -> " + e);
        } finally {
            if (null != fileInStream) {
                try {
                    fileInStream.close();
                } catch (IOException e) {
                    Logger2.debug("backupFromXml 2 -> " + e);
                }
            }
        }

        return items;
    }

    /**
     * Keeps target from its first backup segment onward and prefixes rootDir with no separator
     * added, so rootDir is expected to end with one. For example, target
     * /sdcard/old/backup/ring/a.mp3 with rootDir /storage/new/ gives
     * /storage/new/backup/ring/a.mp3. An empty or null target, a target without backup, or a
     * result that is not under rootDir all give an empty string.
     */
    public static String buildDestPath(String target, String rootDir) {
        if (TextUtils.isEmpty(target))
            return "";
        int pstn = target.indexOf("backup");
        if (pstn < 0) {
            Logger2.warn("target has no backup part, skip: " + target);
            return "";
        }
        String substring = target.substring(pstn);
        String ret = rootDir + substring;
        Logger2.debug("destPath = " + ret);
        if (!isInsideDir(ret, rootDir)) {
            Logger2.warn("destPath outside root dir, skip: " + ret);
            return "";
        }
        return ret;
    }

    /**
     * Compares canonical paths, which resolves segments such as .. and symbolic links. A separator
     * is appended to the base so that /data/rootX does not count as inside /data/root. The
     * directory itself is not inside, and an IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(String path, String dir) {
        try {
            String base = new File(dir).getCanonicalPath();
            String dest = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return dest.startsWith(prefix);
        } catch (IOException e) {
            Logger2.debug("isInsideDir -> " + e);
            return false;
        }
    }

    /*
     *  copy the original file to the target path, unless the target already exists
     */
    public static boolean copyFile(String originalPath, String targetPath) {
        File oriFile = new File(originalPath);
        File tarFile = new File(targetPath);

        try {
            // The parent directory is the text before the last slash, and it is created before any
            // other check. A path with no slash makes substring throw, and the catch below turns
            // that into false.
            String ringDir = targetPath.substring(0, targetPath.lastIndexOf("/"));
            Logger2.debug("copyFile to :(" + targetPath + ")");
            ensureDir(ringDir);
            // The order fixes the result: a missing original gives false even when the target
            // exists, and an existing target gives true without being overwritten.
            if (!oriFile.exists()) {
                Logger2.warn("Can't find original file");
                return false;
            }

            if (tarFile.exists()) {
                Logger2.debug("targetFile already exists, skip");
                return true;
            }

            InputStream inStream = new FileInputStream(oriFile);// read original file
            try {
                FileOutputStream fs = new FileOutputStream(tarFile);
                try {
                    // Copies in 4 KiB chunks, writing only as many bytes as each read returned.
                    byte[] buffer = new byte[1024 * 4];
                    int byteread = 0;
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread); // write into target file from the buffer
                    }
                } finally {
                    // The nested finally blocks close the output first and then the input, each
                    // even when copying throws.
                    fs.close();
                }
            } finally {
                inStream.close();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates the directory and any missing parents; the mkdirs result is not checked, and a path
     * that already exists as a file is left as it is.
     */
    public static void ensureDir(String dirPathString) {
        File dir = new File(dirPathString);
        if (!dir.exists())
            dir.mkdirs();
    }

	/**
	 * Reads typeValues, so SettingsCategories.initTypes must have run first. Source types 8 and 32
	 * become typeValues[3], 16 and 64 become typeValues[4], and 128 becomes typeValues[5]. Every
	 * other value, for example 1, 2 or 4, is returned unchanged.
	 */
	public static int mapType(int sourceType) {
        
        int targetType = sourceType;

        for (int i = 0; i < SettingsCategories.typeValues.length; i++) {

            if (sourceType == SettingsCategories.typeValues[i]) {
                continue;
            }

            Logger2.debug("--type = " + sourceType);

            if (sourceType == 32 || sourceType == 8) {
                targetType = SettingsCategories.typeValues[3];
            }
            else if (sourceType == 64 || sourceType == 16) {
                targetType = SettingsCategories.typeValues[4];
            }
            else if (sourceType == 128 || sourceType == 32) {
                targetType = SettingsCategories.typeValues[5];
            }
        }

        return targetType;
    }

    /**
     * Joins dirName and existFileName with the platform separator, creating dirName first if
     * needed. It throws BackupException when the file is absent, so callers never receive a
     * nonexistent file.
     */
    public static File resolveFile(String dirName, String existFileName) throws BackupException {

        ensureDir(dirName);

        String xmlPath = dirName + File.separator + existFileName;

        java.io.File xmlFile = new java.io.File(xmlPath);

        if (!xmlFile.exists())
            throw new BackupException();
        else
            return xmlFile;
    }

    /**
     * Parses the item's value text, trimmed, as an int and writes it under the item's key. A value
     * such as 1.5, or non-numeric text, throws NumberFormatException to the caller.
     */
    public static void restoreSetting(Context context, SettingItem item) {
        int value = Integer.parseInt(item.getValue().toString().trim());
        Logger2.debug("------put settings " + item.getKey() + "    value   " + value);
        Settings.System.putInt(context.getContentResolver(), item.getKey(), value);
    }

}
