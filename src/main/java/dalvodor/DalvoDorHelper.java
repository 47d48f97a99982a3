/*
 * Turns a launcher-style SQLite database into a JSON backup file. backupDatabase opens the
 * database, queryItems reads the "favorites" rows into shortcut and folder objects and nests each
 * in-folder shortcut inside its folder, and writeJson streams that list through writeItems,
 * writeShortcut and writeFolder as one indented UTF-8 JSON array. A single shared instance is
 * reached through getInstance. Its mDeviceUI, read once from the build display id when that
 * instance is created, supplies the title of any item whose type is -1.
 */
package dalvodor;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.JsonWriter;
import android.util.Log;

import com.meizu.datamigration.util.MigrationLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class DalvoDorHelper {

    public static DalvoDorHelper mInstance = null;

    /**
     * May be null, because readBuildDisplayId returns null when the reflective lookup fails.
     */
    public final String mDeviceUI = readBuildDisplayId();

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DalvoDorHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DalvoDorHelper();
        }
        return mInstance;
    }

    /**
     * Reads the system property ro.build.display.id by reflection on android.os.SystemProperties,
     * a class hidden from the public SDK. Any failure, such as a missing class or method or an
     * invocation error, prints the stack trace and leaves the result null.
     */
    public String readBuildDisplayId() {
        String displayId = null;

        try {
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method getMethod = SystemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class});
            displayId = (String) getMethod.invoke(SystemPropertiesClass, new Object[]{"ro.build.display.id"});

        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayId;
    }


    /**
     * dbFile is the database to read, and filePath is where the JSON is written, replacing any
     * existing file. An IOException is logged and not rethrown, so the method returns normally
     * either way.
     */
    public void backupDatabase(File dbFile, String filePath) {
        //backup info to json
        OutputStream out = null;
        SQLiteDatabase db = null;
        List<ItemInfo2> items;
        try {
            File fileDir = new File(filePath);
            out = new FileOutputStream(fileDir);
            // Creates an empty database file if dbFile does not exist.
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            items = queryItems(db);
            writeJson(out, items);
        } catch (IOException e) {
            MigrationLog.logErrorTaggedWithException("MzDalvoDorHelper", "backupLauncherDB : ", e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    MigrationLog.logErrorTaggedWithException("MzDalvoDorHelper", "close Exception : ", ex);
                }
            }
        }
    }

    /**
     * Writes a fixed entry in which only the title varies; container, screen, cells and spans are
     * constants, and itemType is 2.
     */
    public final void writeTitleItem(JsonWriter writer, String title) throws IOException {
        writer.beginObject();
        writer.name("title").value(title);
        writer.name("container").value(-1);
        writer.name("screen").value(1);
        writer.name("cellX").value(1);
        writer.name("cellY").value(1);
        writer.name("spanX").value(1);
        writer.name("spanY").value(1);
        writer.name("itemType").value(2);
        writer.endObject();
    }

    public final void writeShortcut(JsonWriter writer, ShortcutInfo item) throws IOException {
        writer.beginObject();
        // queryItems keeps only shortcuts with an intent. It is written as a URI with flags 0, the
        // form queryItems parses from the database.
        writer.name("intent").value(item.intent.toUri(0));
        // A null title leaves the key out instead of writing a JSON null.
        if (item.title != null) {
            writer.name("title").value(item.title.toString());
        }
        writer.name("container").value(item.container);
        writer.name("screen").value(item.screen);
        writer.name("cellX").value(item.cellX);
        writer.name("cellY").value(item.cellY);
        writer.name("spanX").value(item.spanX);
        writer.name("spanY").value(item.spanY);
        writer.name("itemType").value(item.itemType);
        writer.name("category").value(item.category);
        writer.endObject();
    }

    /**
     * Writes the folder's own fields, then its shortcuts in writeShortcut form as a nested
     * "contents" array; an empty folder gives an empty array.
     */
    public final void writeFolder(JsonWriter writer, FolderInfo info) throws IOException {
        writer.beginObject();
        if (info.title != null) {
            writer.name("title").value(info.title.toString());
        }
        writer.name("container").value(info.container);
        writer.name("screen").value(info.screen);
        writer.name("cellX").value(info.cellX);
        writer.name("cellY").value(info.cellY);
        writer.name("spanX").value(info.spanX);
        writer.name("spanY").value(info.spanY);
        writer.name("itemType").value(info.itemType);
        writer.name("category").value(info.category);
        writer.name("contents").beginArray();
        for (ShortcutInfo shortcut : info.contents) {
            writeShortcut(writer, shortcut);
        }
        writer.endArray();
        writer.endObject();
    }

    /**
     * Types 0 and 1 are written as shortcuts, 2 as folders and -1 as a title entry using
     * mDeviceUI; any other type writes nothing. The casts rely on queryItems creating a
     * ShortcutInfo for types 0 and 1 and a FolderInfo for type 2.
     */
    public final void writeItems(JsonWriter writer, List<ItemInfo2> items) throws IOException {
        writer.beginArray();
        for (ItemInfo2 item : items) {
            switch (item.itemType) {
                case 0:
                case 1:
                    writeShortcut(writer, (ShortcutInfo) item);
                    break;
                case 2:
                    writeFolder(writer, (FolderInfo) item);
                    break;
                case -1:
                    writeTitleItem(writer, mDeviceUI);
                    break;
            }
        }
        writer.endArray();
    }

    /**
     * Closing the JsonWriter also closes the OutputStreamWriter beneath it, and with it out.
     */
    public void writeJson(OutputStream out, List<ItemInfo2> items) throws IOException {
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
        writer.setIndent("  ");
        writeItems(writer, items);
        writer.close();
    }

    /**
     * Reads every favorites row in one pass and keeps shortcuts (types 0 and 1) that have a
     * parseable intent, plus folders (type 2). Top-level shortcuts go straight into the result,
     * and folder members are attached after the loop. An exception inside the try empties the
     * result.
     */
    public final List<ItemInfo2> queryItems(SQLiteDatabase database) {
        final List<ItemInfo2> list = new ArrayList<ItemInfo2>();
        HashMap<Long, FolderInfo> folderInfos = null;
        List<ShortcutInfo> folderItems = null;
        // The column order fixes the indexes used below: 0 itemType, 1 container, 2 screen, 3 to 6
        // cellX, cellY, spanX, spanY, 7 title, 8 intent, 9 _id, 11 category.
        Cursor cursor = database.query("favorites",
                new String[]{
                        "itemType",
                        "container",
                        "screen",
                        "cellX",
                        "cellY",
                        "spanX",
                        "spanY",
                        "title",
                        "intent",
                        "_id",
                        "appWidgetId",
                        "category"},
                null, null, null, null, null);
        try {
            folderInfos = new HashMap<Long, FolderInfo>();
            folderItems = new ArrayList<ShortcutInfo>();
            while (cursor.moveToNext()) {
                int type = cursor.getInt(0);
                long id = cursor.getInt(9);
                long container = cursor.getInt(1);
                ItemInfo2 itemInfo = null;
                switch (type) {
                    case 0:
                    case 1:
                        ShortcutInfo shortcutInfo = new ShortcutInfo();
                        shortcutInfo.title = cursor.getString(7);
                        String intentStr = cursor.getString(8);
                        // A row without an intent has nothing to launch and is skipped, as is one
                        // whose intent is malformed.
                        if (intentStr == null) {
                            continue;
                        }
                        try {
                            Intent intent = Intent.parseUri(intentStr, 0);
                            if (intent != null) {
                                shortcutInfo.intent = intent;
                            }
                            // container > 0 means the item sits inside the folder with that _id.
                            // Such items wait in folderItems until every folder row has been read.
                            if (container > 0) {
                                folderItems.add(shortcutInfo);
                            } else {
                                list.add(shortcutInfo);
                            }
                            itemInfo = shortcutInfo;
                        } catch (URISyntaxException e) {
                            continue;
                        }

                        break;
                    case 2:
                        FolderInfo folderInfo = new FolderInfo();
                        folderInfo.title = cursor.getString(7);
                        // Folders are keyed by _id, because a member's container holds that _id.
                        folderInfos.put(id, folderInfo);
                        itemInfo = folderInfo;
                        break;
                    default:
                        // other item types are skipped
                        continue;
                }

                // These fields are set after the object has been added to list, folderItems or
                // folderInfos. Those collections hold the same object, so they see the values.
                itemInfo.cellX = cursor.getInt(3);
                itemInfo.cellY = cursor.getInt(4);
                itemInfo.spanX = cursor.getInt(5);
                itemInfo.spanY = cursor.getInt(6);
                itemInfo.screen = cursor.getInt(2);
                itemInfo.container = container;
                itemInfo.itemType = type;
                itemInfo.category = cursor.getInt(11);
            }
            // Runs only after all rows are read, so a member row that comes before its folder row
            // still lands in that folder. Example: a shortcut with container 7 joins the folder
            // whose _id is 7; if no folder has _id 7, the shortcut is dropped.
            for (ItemInfo2 itemInfo : folderItems) {
                FolderInfo info = folderInfos.get(itemInfo.container);
                if (info != null) {
                    info.contents.add((ShortcutInfo) itemInfo);
                }
            }
            // Folders go to the front, ahead of the top-level shortcuts, in HashMap iteration
            // order rather than row order.
            list.addAll(0, folderInfos.values());
        } catch (Exception e) {
            Log.e("MzDalvoDorHelper", "back up items clear " + e);
            // The partial result is discarded, so the caller gets an empty list instead of half
            // the rows.
            list.clear();
        } finally {
            cursor.close();
        }
        return list;
    }
}
