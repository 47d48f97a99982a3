package app.migration.action;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Xml;

import com.meizu.datamigration.util.MigrationLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The XML file a settings kind is sent in: one item per setting (key, label and value), ringtones
 * with their file. Reading puts each ringtone's copied file under the folder it was received in.
 */
public final class ImportRequest {

    private static final String TAG = "ImportRequest";

    private ImportRequest() {
    }

    public static File findFile(String dir, String name) {
        File file = new File(dir, name);
        return file.isFile() ? file : null;
    }

    public static void writeItems(File file, List<SettingItem> items) {
        try (OutputStream os = new FileOutputStream(file)) {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(os, "UTF-8");
            xml.startDocument("UTF-8", true);
            xml.startTag(null, "items");
            for (SettingItem item : items) {
                xml.startTag(null, "item");
                xml.attribute(null, "key", item.getKey());
                if (item.getLabel() != null) {
                    xml.attribute(null, "label", item.getLabel());
                }
                if (item instanceof TransferInfo) {
                    TransferInfo t = (TransferInfo) item;
                    xml.attribute(null, "type", String.valueOf(t.getType()));
                    xml.attribute(null, "name", t.getName());
                    xml.attribute(null, "path", t.getPath());
                    if (t.getUri() != null) {
                        xml.attribute(null, "uri", t.getUri().toString());
                    }
                }
                if (item.getData() != null) {
                    xml.text(item.getData().toString());
                }
                xml.endTag(null, "item");
            }
            xml.endTag(null, "items");
            xml.endDocument();
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "write " + file + " failed: " + e);
            file.delete();
        }
    }

    /**
     * Reads the items back. A ringtone's path becomes the same file below rootDir/dirName, where
     * the received folder is (the part of its sent path after dirName).
     */
    public static List<SettingItem> readItems(File file, String rootDir, String dirName) {
        List<SettingItem> items = new ArrayList<>();
        try (InputStream is = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                    continue;
                }
                String type = parser.getAttributeValue(null, "type");
                SettingItem item;
                if (type != null) {
                    TransferInfo t = new TransferInfo();
                    t.setType(Integer.parseInt(type));
                    t.setName(parser.getAttributeValue(null, "name"));
                    String path = parser.getAttributeValue(null, "path");
                    int at = path == null ? -1 : path.indexOf(File.separator + dirName + File.separator);
                    t.setPath(at < 0 ? path : rootDir + path.substring(at));
                    String uri = parser.getAttributeValue(null, "uri");
                    t.setUri(uri == null ? null : Uri.parse(uri));
                    item = t;
                } else {
                    item = new SettingItem();
                }
                item.setKey(parser.getAttributeValue(null, "key"));
                item.setLabel(parser.getAttributeValue(null, "label"));
                String text = parser.nextText();
                item.setData(text.isEmpty() ? null : text);
                items.add(item);
            }
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "read " + file + " failed: " + e);
            return null;
        }
        return items;
    }

    /** A "database" item: the Settings.System integer named by its label. */
    public static void restoreItem(Context context, SettingItem item) {
        try {
            Settings.System.putInt(context.getContentResolver(), item.getLabel(),
                    Integer.parseInt(item.getData().toString().trim()));
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "restore " + item.getLabel() + " failed: " + e);
        }
    }

    public static boolean copyFile(String from, String to) {
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            MigrationLog.logErrorTagged(TAG, "copy " + from + " failed: " + e);
            return false;
        }
    }
}
