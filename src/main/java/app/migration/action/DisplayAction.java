/*
 * Backs up and restores display settings directly, without a helper package. The first runTask
 * reads each key in RingtoneTypes.screenSettingKeys from Settings.System, and below API 26 also
 * the font scale. It writes them as SettingItem entries to an XML file and marks ready; the next
 * call passes that file to sendCommand. handleTask reads the file back. It restores database items
 * through ImportRequest.restoreItem and applies the font item with restoreFontSize, then reports
 * success to callback. cancelFlag is checked inside each loop and before writing.
 */
package app.migration.action;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import app.batch.BatchInfo;
import app.batch.ItemInfo2;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DisplayAction extends BaseMailAction {
	
  public DisplayAction(Context context, WeakReference<Handler> reference) {
    super(context, reference);
    this.context = context;
    this.dataRoot += File.separator + "DisplaySettings";
    this.backupFilePath = this.dataRoot + File.separator + "mz_backup_display.xml";
    this.actionType = 67841;
    this.ready = false;
    this.skipped = false;
    this.sortOrder = R.drawable.action_settings;
    this.name = context.getString(R.string.action_name_display_settings);
    this.nameResId = R.string.action_name_display_settings;
  }
  
  /**
   * The action counts as a single item, however many settings it stores.
   */
  @Override
  public int getCurrentCount() {
    return 1;
  }
  
  @Override
  public int getSelectedCount() {
    return 1;
  }

  @Override
  public boolean handleEvent(ItemInfo2 itemInfo2) {
    return false;
  }

  @Override
  public boolean handleTask(BatchInfo batchInfo) {
    // The file is looked up under rootPath at the same relative folder that runTask sends to.
    String settingsDir = rootPath + File.separator + "/Download/DataMigration" + File.separator + "DisplaySettings";
    MigrationLog.logDebug("startRecoverImpl display settings: " + settingsDir);
    File file = ImportRequest.findFile(settingsDir, "mz_backup_display.xml");
    List list = null;
    // When the file is missing, list stays null. No setting is restored, but success is still
    // reported below.
    if (file != null) {
      list = ImportRequest.readItems(file, rootPath + File.separator + "/Download/DataMigration", "DisplaySettings");
    } else {
      list = null;
    }
    if (list != null)
      for (int i = 0; i < list.size() && !cancelFlag.get(); i++) {
        // Items are told apart by key. Database items carry the setting name as label and an
        // Integer value; font items carry a Float scale, parsed back from its text.
        if (((SettingItem)list.get(i)).getKey().equals("database")) {
          ImportRequest.restoreItem(context, (SettingItem)list.get(i));
        } else if (((SettingItem)list.get(i)).getKey().equals("font")) {
          // parseFloat throws NumberFormatException on non-numeric text, which ends the restore
          // before onFinished is called.
          float fontScale = Float.parseFloat(((SettingItem)list.get(i)).getData().toString().trim());
          restoreFontSize(fontScale);
        } 
      }  
    this.callback.onFinished(this.actionType, true);
    return true;
  }

  /**
   * Adds one item per key to the given list and returns that same list. A key absent from
   * Settings.System is stored as 0, the default passed to getInt.
   */
  public final List<SettingItem> backupSettingsDatabase(Context context, List<SettingItem> list, String[] keys) {
    for (int i = 0; i < keys.length && !this.cancelFlag.get(); i++) {
      SettingItem settingItem = new SettingItem();
      settingItem.setKey("database");
      settingItem.setLabel(keys[i]);
      settingItem.setData(Integer.valueOf(Settings.System.getInt(context.getContentResolver(), keys[i], 0)));
      list.add(settingItem);
    } 
    return list;
  }
  
  public final void backupFontSize(Context context, List<SettingItem> list) {
	    // If any reflective step fails, the exception is only printed and the font scale of this
	    // fresh Configuration is recorded instead.
	    Configuration configuration = new Configuration();
	    try {
	      Class clazz = Class.forName("android.app.ActivityManagerNative");
	      Method method = clazz.getMethod("getDefault", new Class[0]);
	      // Calls ActivityManagerNative.getDefault().getConfiguration() by reflection. getDefault
	      // is static, so the clazz argument to invoke is ignored.
	      configuration.updateFrom((Configuration)clazz.getMethod("getConfiguration", new Class[0]).invoke(method.invoke(clazz, new Object[0]), new Object[0]));
	    } catch (ClassNotFoundException classNotFoundException) {
	      classNotFoundException.printStackTrace();
	    } catch (NoSuchMethodException noSuchMethodException) {
	      noSuchMethodException.printStackTrace();
	    } catch (IllegalAccessException illegalAccessException) {
	      illegalAccessException.printStackTrace();
	    } catch (IllegalArgumentException illegalArgumentException) {
	      illegalArgumentException.printStackTrace();
	    } catch (InvocationTargetException invocationTargetException) {
	      invocationTargetException.printStackTrace();
	    } 
	   float fontScale = configuration.fontScale;
	    SettingItem settingItem = new SettingItem();
	    settingItem.setKey("font");
	    settingItem.setLabel("font");
	    settingItem.setData(Float.valueOf(fontScale));
	    list.add(settingItem);
	    MigrationLog.logDebug("backupFontSize:" + fontScale);
	  }
	  
	  /**
	   * Builds a Configuration that sets only fontScale and passes it to
	   * updatePersistentConfiguration on the reflected default object. Failures are printed and
	   * the restore loop goes on.
	   */
	  public final void restoreFontSize(float fontScale) {
	    Object[] args = new Object[1];
	    Configuration configuration = new Configuration();
	    configuration.fontScale = fontScale;
	    args[0] = configuration;
	    try {
	      Class clazz = Class.forName("android.app.ActivityManagerNative");
	      Method method = clazz.getMethod("getDefault", new Class[0]);
	      clazz.getMethod("updatePersistentConfiguration", new Class[] { Configuration.class }).invoke(method.invoke(clazz, new Object[0]), args);
	    } catch (ClassNotFoundException classNotFoundException) {
	      classNotFoundException.printStackTrace();
	    } catch (NoSuchMethodException noSuchMethodException) {
	      noSuchMethodException.printStackTrace();
	    } catch (IllegalAccessException illegalAccessException) {
	      illegalAccessException.printStackTrace();
	    } catch (IllegalArgumentException illegalArgumentException) {
	      illegalArgumentException.printStackTrace();
	    } catch (InvocationTargetException invocationTargetException) {
	      invocationTargetException.printStackTrace();
	    } 
	  }
  @Override
 public boolean runTask() {
    if (this.ready) {
      if (isBatchAddComplete()) {
         MigrationLog.logDebugTagged("DisplayAction", " batch is add to wlanclientsession, so pass");
      } else {
          // Sends the file written on the first call; no existence check is made here.
          sendCommand(this.backupFilePath, "/Download/DataMigration" + File.separator + "DisplaySettings", 67841);
      }
      
      return true;
    } 
    ArrayList<SettingItem> items = new ArrayList<>();
    File file = null;
    try {
      // If createDir throws, false is returned and ready stays unset, so the next call collects again.
      createDir(this.dataRoot);
      file = new File(this.backupFilePath);
      if (!file.exists())
        file.createNewFile(); 
    } catch (IOException e) {
      MigrationLog.logErrorTagged("DisplayAction", "Failed to back up display settings!" + e);
      e.printStackTrace();
      return false;
    } 
    
    List<SettingItem> list = backupSettingsDatabase(this.context, items, RingtoneTypes.screenSettingKeys);
    // The font scale is captured only below API 26; on newer devices only the database keys are
    // saved.
    if (Build.VERSION.SDK_INT < 26)
      backupFontSize(this.context, list); 
    // On cancel the file has been created but not written, and returning false leaves ready unset.
    if (!this.cancelFlag.get()) {
        if (file != null)
        ImportRequest.writeItems(file, list); 
        long length = 0L;
        if (file != null)
          length = file.length(); 
        // totalSize is the written file's byte size, or 0 when file is null.
        this.totalSize = length;
        this.ready = true;
        return true;
    } 
    return false;
  }
}
