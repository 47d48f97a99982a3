/*
 * Backs up and restores vibration settings and default ringtones for a migration batch. On the
 * sending side, runTask writes each vibration key from system settings and each ringtone type's
 * current default into an item list, copies internal-storage ringtone files under
 * dataRoot/SoundVibration/sound, and writes the list to an XML file. A later call, once ready is
 * set, hands that directory to sendCommand. On the receiving side, handleTask reads the list back,
 * restores setting items and ringtones, then silences every ringtone type the backup did not
 * carry. Default ringtones are read and written by reflection on a platform ringtone manager
 * class, and files copied during restore are media-scanned before their new URI becomes the
 * default.
 */
package app.migration.action;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;

import app.batch.BatchInfo;
import app.batch.ItemInfo2;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Backup sound and vibration settings.
 */
public class SoundSettingsAction extends BaseMailAction{
    
    public static final String[] PROJECTION_COLUMNS = new String[]
    {
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.DATE_MODIFIED,
    };
    public SoundSettingsAction(Context context,
            WeakReference<Handler> warnHandler) {
        super(context, warnHandler);
        // The ringtone type table is loaded first, because backup, restore and silencing all index
        // RingtoneTypes.values and soundSettingKeys by the same position.
        RingtoneTypes.loadRingtoneTypes();
        // All backup output lives below dataRoot/SoundVibration, and path is the XML item list
        // inside it.
        dataRoot += File.separator + "SoundVibration";
        path = dataRoot + File.separator + "mz_backup_sound.xml";
        actionType = 67842;
        // With ready false, the next runTask builds the backup rather than sending it.
        ready = false;
        skipped = false;
        sortOrder = R.drawable.action_settings;
        name = context.getString(R.string.action_name_sound_settings);
        nameResId = R.string.action_name_sound_settings;
    }
    
    @Override
    public int getCurrentCount() {
        // Settings migrate as one unit, so the count is always 1.
        return 1;
    }
    
    @Override
    public int getSelectedCount() {
        return 1;
    }
    
    @Override
    public boolean runTask() {
        if (ready) {
            // Once the batch has been handed to the session, resending is skipped but still
            // reported as success.
            if(isBatchAddComplete()){
                MigrationLog.logDebugTagged("SoundAction", " batch is add to wlanclientsession, so pass");
                return true;
            }
            // Sends the local directory to the matching relative path on the receiving side,
            // tagged with this action's type.
            sendCommand(dataRoot, "/Download/DataMigration" + File.separator + "SoundVibration", 67842);
            return true;
        } else {
            List<SettingItem> settings = new ArrayList<SettingItem>();
            File backFile = null;
            try {
                createDir(dataRoot);
                backFile = new File(path);
                if (!backFile.exists()) {
                    backFile.createNewFile();
                }
            } catch (IOException e) {
                MigrationLog.logErrorTagged("SoundAction", "Failed to backup sournd settings" + e);
                e.printStackTrace();
                return false;
            }
            // Vibration settings go into the list before ringtones, and restore walks the list in
            // that order.
            backupSettings(context, settings, RingtoneTypes.vibrationSettingKeys);
            backupRingtones(context, dataRoot, settings);
            if (cancelFlag.get())
                return false;
            // backFile is always set here, since a failure while creating it returns above and
            // leaves ready false.
            if (backFile != null)
                ImportRequest.writeItems(backFile, settings);
            
            // Measured after both the XML and every copied ringtone file are written, so the size
            // covers all of them.
            totalSize = FileUtils2.getPathSize(dataRoot);
            ready = true;
            return true;
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public boolean handleTask(BatchInfo bi) {
        MigrationLog.logDebugTagged("SoundAction", "startRecoverImpl sound settings");
        boolean bSuccess = true;
        // Searches the batch's received directory for the XML written by runTask.
        File bakFile = ImportRequest.findFile(rootPath + bi.relativePath, "mz_backup_sound.xml");
        List<SettingItem> settings = null;
        // Collects each ringtone type that had a backed-up entry, so that silencing skips those
        // types.
        HashSet<Integer> types = new HashSet<Integer>();

        if (bakFile != null) {
            settings = (List<SettingItem>) ImportRequest.readItems(bakFile,
                    rootPath + "/Download/DataMigration", "SoundVibration");
        }

        // Null when no backup file is found or it cannot be read. The restore then fails and no
        // ringtone type is silenced.
        if (settings != null) {
            for (int i = 0; i < settings.size(); i++) {
                if (cancelFlag.get()) {
                    bSuccess = false;
                    break;
                }
                // TransferInfo items sit in the same list as plain settings, so they are tested
                // for first.
                if(settings.get(i) instanceof TransferInfo){
                    // The type is recorded even if restoreRingtone later skips or fails, so such a
                    // type is never silenced.
                    types.add(((TransferInfo) settings.get(i)).getType());
                    restoreRingtone(context, (TransferInfo) settings.get(i));
                } else if (((SettingItem) settings.get(i)).getKey().equals("database")) {
                    // Entries keyed database carry a system setting name in the label and its int
                    // value, as written by backupSettings.
                    ImportRequest.restoreItem(context, (SettingItem)settings.get(i));
                } else if (((SettingItem) settings.get(i)).getKey().equals("silent")) {
                    // Ringer mode is left unchanged.
                }
            }
        } else {
            bSuccess = false;
        }
        // Silencing runs only after a full, uncancelled pass, so a cancelled run or a missing
        // backup leaves ringtone defaults untouched.
        if (bSuccess) {
            // silence every ringtone type that was not restored
            silenceUnsetRingtones(types);
        }
        callback.onFinished(actionType, bSuccess);
        return true;
    }
    

    /**
     * Clears the default for each known ringtone type not in set by passing a null URI. A
     * reflection failure is printed and the loop moves on. Example: if the backup held only one
     * type, every other entry in RingtoneTypes.values gets a null default.
     */
    public final void silenceUnsetRingtones(HashSet<Integer> set) {
        
        for (int i=0; i<RingtoneTypes.values.length; i++) {
            if (!set.contains(RingtoneTypes.values[i])) {
                try {
                    MigrationLog.logDebugTagged("SoundAction", "RingtoneSilentMode Type = " + RingtoneTypes.values[i]);
                    setDefaultRingtoneUri(context, RingtoneTypes.values[i], null);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Appends one database item per key holding its current system int value, which is 0 when the
     * key is unset. It stops early on cancel and returns the same list it was given.
     */
    public final List<SettingItem> backupSettings(Context context, List<SettingItem> list, String[] keys) {

        for (int i = 0; i < keys.length && !cancelFlag.get(); ++i) {
            SettingItem si = new SettingItem();
            si.setKey("database");
            si.setLabel(keys[i]);
            int data = Settings.System.getInt(context.getContentResolver(),
                    keys[i], 0);
            si.setData(data);
            MigrationLog.logDebugTagged("SoundAction", "backup " + keys[i] + "  to file is " + data);
            list.add(si);
        }
        return list;
    }
    
    /**
     * For each ringtone type, records the current default as a TransferInfo under a per-type
     * folder named by soundSettingKeys at the same index. A type with no default URI or no
     * resolvable file is left out, so restore later silences it.
     */
    public final void backupRingtones(Context context, String path, List<SettingItem> settings) {
        String newPath = path + "/sound";
        MigrationLog.logDebugTagged("SoundAction", "backupRingtone:" + path);
        try {
            // A failure here is only printed, and the loop below still runs.
            FileUtils2.createDirectory(newPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MigrationLog.logDebugTagged("SoundAction", "----Setting constants type = " + RingtoneTypes.values.length);
        for (int i=0; i<RingtoneTypes.values.length; i++) {
            Uri uri = null;
            MigrationLog.logDebugTagged("SoundAction", "------setting constants type [" + i + "] = " + RingtoneTypes.values[i]);
            try {
                uri = getDefaultRingtoneUri(this.context, RingtoneTypes.values[i]);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            
            MigrationLog.logDebugTagged("SoundAction", "-------ringtone uri = " + uri);
            
            if (uri != null) {
                TransferInfo item = null;
                String retPath = newPath + File.separator + RingtoneTypes.soundSettingKeys[i];
                String path1 = getRingtonePath(this.context, uri,  RingtoneTypes.values[i]);
                if (path1 == null) {
                    MigrationLog.logDebugTagged("SoundAction", "path is null. uri = " + uri + ", type = " + RingtoneTypes.values[i]);
                    continue;
                }
                // Keeps the text after the last slash. For example, a path ending in
                // /Ringtones/bell.mp3 gives bell.mp3, stored as sound/<key>/bell.mp3.backup.
                String name = path1.trim().substring((path1.trim().lastIndexOf("/")) + 1);
                
                String retFile = retPath + File.separator + name + ".backup";
                
                item = new TransferInfo();
                item.setKey("ringtone");
                item.setLabel(name);
                item.setUri(uri);
                item.setType(RingtoneTypes.values[i]);
                item.setName(path1);
                // name holds the original absolute path and path holds the backup copy, and
                // restore copies path back to name.
                item.setPath(retFile);

                // only ringtones on the internal storage are copied into the backup
                if (path1.startsWith("/storage/emulated/0/")) {
                    // Other paths, such as system sounds, are listed without a copy, and restore
                    // sets them from the saved URI.
                    ImportRequest.copyFile(path1, retFile);
                }
                
                settings.add(item);
                MigrationLog.logDebugTagged("SoundAction", "backupRingtone->type:("+item.getType()+") name:("+item.getLabel()+
                        ")\n orig:("+item.getName()+")\n target:("+item.getPath()+")");
            }
        }
    }
    
    /**
     * Calls the static getActualDefaultRingtoneUri(Context, int) by reflection with the action's
     * own context. Lookup or call failures are thrown, and each caller prints them and treats the
     * URI as absent.
     */
    public final Uri getDefaultRingtoneUri(Context context, int type) 
            throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException, IllegalAccessException {
        Class ringtoneManagerClass = Class.forName("android.media.MzRingtoneManager");
        Class[] argsClass = new Class[]{Context.class, int.class};
        Object object = ringtoneManagerClass;
        Method method = ringtoneManagerClass.getMethod("getActualDefaultRingtoneUri", argsClass);
        Uri uri = (Uri) method.invoke(object, this.context, type);
        return uri;
    }

    public final String getRingtonePath(Context context, Uri uri, int type) {
        if (null == uri) {
            return null;
        }
        MigrationLog.logDebugTagged("SoundAction", "getMusicFilePathForRingTone uri=(" + uri+")");
        String szRingTone = null;

        // For the platform's generic default URI, a fixed system sound path is chosen by testing
        // type bits in order: ringtone, notification, alarm, then RingtoneTypes.values 3 to 5. The
        // first matching bit wins, and no match gives null.
        if (uri.equals(RingtoneManager.getDefaultUri(type))) {
            if ((type & RingtoneManager.TYPE_RINGTONE) != 0) {
                szRingTone = "/system/media/audio/ringtones/Technology.ogg";
                return szRingTone;
            } else if ((type & RingtoneManager.TYPE_NOTIFICATION) != 0) {
                szRingTone = "/system/media/audio/notifications/VideoRecord.ogg";
                return szRingTone;
            } else if ((type & RingtoneManager.TYPE_ALARM) != 0) {
                szRingTone = "/system/media/audio/alarms/Morning_Dew.ogg";
                return szRingTone;
            } else if ((type & RingtoneTypes.values[3]) != 0) {
                szRingTone = "/system/media/audio/notifications/Triumph.ogg";
                return szRingTone;
            } else if ((type & RingtoneTypes.values[4]) != 0) {
                szRingTone = "/system/media/audio/notifications/VideoRecord.ogg";
                return szRingTone;
            } else if ((type & RingtoneTypes.values[5]) != 0) {
                szRingTone = "/system/media/audio/notifications/Doorbell.ogg";
                return szRingTone;
            }
            return null;
        }

        // Any other URI is resolved through its DATA column from the first row, giving null when
        // the query returns no rows or throws SQLiteException.
        Cursor cur = null;

        try {
            cur = context.getContentResolver().query(
                    uri, new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                    szRingTone = cur.getString(cur
                            .getColumnIndex(MediaStore.Audio.Media.DATA));
            }
        } catch (SQLiteException sqlEx) {
            MigrationLog.logErrorTaggedWithException("SoundAction", "SQLiteException", sqlEx);
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
        return szRingTone;
    }

    /**
     * Skips when the current default already equals the saved URI. Reflection failures are printed
     * and leave the type unchanged.
     */
    public final void restoreRingtone(Context context, TransferInfo item) {
        MigrationLog.logDebugTagged("SoundAction", "type:("+item.getType()+") name:("+item.getLabel()+")\n orig:("+item.getName()+
                ")\n target:("+item.getPath()+")");
        try {
            Uri uri = getDefaultRingtoneUri(context, item.getType());
            if (item.getUri().equals(uri)) {
                MigrationLog.logDebugTagged("SoundAction", "same ringtone, ignore");
                return;
            }
            // System sounds need no file copy, since the saved URI still points at them.
            if (!item.getName().startsWith("/system/media/audio/")) {
                // Canonical paths resolve any .. segments, so a name that only looks as if it sits
                // inside the storage root is refused.
                if (!isInsideDirectory(item.getName(), "/storage/emulated/0")) {
                    MigrationLog.logDebugTagged("SoundAction", "ringtone target outside internal storage, ignore: " + item.getName());
                    return;
                }
                // The scan, and with it the new default, happens only after a successful copy back
                // to the original path.
                if (ImportRequest.copyFile(item.getPath(), item.getName())) {
                    RingtoneScanner scanner = new RingtoneScanner(context, item);
                    scanner.connect();
                }
            } else {
                // Trimming the stored URI text drops stray whitespace before it is parsed again.
                setDefaultRingtoneUri(context, item.getType(), Uri.parse(item.getUri().toString().trim()));
            }
            
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * True only when path resolves strictly below dir. A null path, dir itself, or a path whose
     * canonical form cannot be built gives false. Example: /storage/emulated/0/../x resolves
     * outside and fails.
     */
    private static boolean isInsideDirectory(String path, String dir) {
        if (path == null) {
            return false;
        }
        try {
            String target = new File(path).getCanonicalPath();
            String base = new File(dir).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Mirrors getDefaultRingtoneUri for the static setter. A null uri clears the type's default,
     * which silenceUnsetRingtones relies on.
     */
    public final void setDefaultRingtoneUri(Context context, int type, Uri uri) throws ClassNotFoundException, NoSuchMethodException, 
            InvocationTargetException, IllegalAccessException {
        Class ringtoneManagerClass = Class.forName("android.media.MzRingtoneManager");
        Class[] argsClass = new Class[]{
                Context.class, int.class, Uri.class
        };
        Object object = ringtoneManagerClass;
        Method method = ringtoneManagerClass.getMethod("setActualDefaultRingtoneUri", argsClass);
        method.invoke(object, this.context, type, uri);
    }
    
    /**
     * Scans one restored file and, if the scan yields a media URI, makes that URI the default for
     * the item's type. Each restored ringtone gets its own connection and scan.
     */
    public class RingtoneScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        public Context context;

        public TransferInfo item;

        public String path;

        public MediaScannerConnection scanner;

        public RingtoneScanner(Context context, TransferInfo item) {
            this.context = context;
            this.item = item;
            this.path = item.getName();
            // Passing this as the client routes the connect and scan callbacks back here.
            scanner = new MediaScannerConnection(context, this);
        }

        public void connect() {
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // The scan is requested only once the connection is up, and a null MIME type leaves
            // the scanner to infer it.
            scanner.scanFile(this.path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The connection is closed once its own file reports back.
            if (path.equals(this.path)) {
                scanner.disconnect();
            }

            MigrationLog.logDebugTagged("SoundAction", "------media scanner complete uri = " + uri);
            // A null URI means the scan failed, and the default is then left as it was.
            if (uri != null) {
                try {
                    setDefaultRingtoneUri(context, item.getType(), uri);
                } catch (Exception e) {
                    MigrationLog.logErrorTaggedWithException("SoundAction", "setActualDefaultRingtoneUri Exception", e);
                }
            }
        }
    }
    
    
    @Override
    public boolean handleEvent(ItemInfo2 item) {
        return false;
    }
    
}
