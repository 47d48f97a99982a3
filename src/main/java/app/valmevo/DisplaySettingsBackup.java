/*
 * Backs up and restores display settings: the Settings.System keys in
 * SettingsCategories.displayKeys and the system font scale. prepare reads the current values into
 * SettingItem records and saves them through BackupXml to DisplaySettings/mz_backup_display.xml
 * under the record directory. execute reads that file back, writes database items to
 * Settings.System and applies font items through the activity manager. The font scale is read and
 * written by reflection, and both passes check the inherited stopped flag so they can end early.
 */
package app.valmevo;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.meizu.datamigration.backup.controll.ActionBase;
import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.Logger2;

import com.meizu.datamigration.backup.exception.BackupException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DisplaySettingsBackup extends ActionBase {

	public String rootDir;

	/**
	 * rootDir is the record directory up to its first backup segment; for example,
	 * /sdcard/backup/rec1 gives /sdcard/. A record directory without backup makes substring throw
	 * here.
	 */
	public DisplaySettingsBackup(Context context, RecordItem item,ItemInfo info, ItemContentViewData itemDataView) {
		super(context, item, info, itemDataView);
		int index = item.getRecordDir().indexOf("backup");
		rootDir = item.getRecordDir().substring(0, index);
		Logger2.debug("---root dir " + rootDir);
	}

	/**
	 * Display settings count as a single unit of progress.
	 */
	@Override
	public int countItems() throws BackupException {
		return 1;
	}

	@Override
	public void prepare() throws BackupException {
		/**
		 * Need to backup font scale and display settings.
		 */
		List<SettingItem> itemList = new ArrayList<SettingItem>();
		// The XML file is created empty up front, so a problem with the directory or file fails
		// the backup before any settings are read.
		String settingDirStr = recordItem.getRecordDir() + File.separator + "DisplaySettings";
		File displaySettingsXml = null;
		try {
			ensureDirectory(settingDirStr);
			String ringtoneXmlPath = settingDirStr + File.separator + "mz_backup_display.xml";
			displaySettingsXml = new File(ringtoneXmlPath);
			if (!displaySettingsXml.exists()) {
				displaySettingsXml.createNewFile();
			}
		} catch (IOException e) {
			Logger2.debug("startBackup -> " + e);
			
			throw new BackupException(this);
		}
		// Database keys are read first and progress is reported once. The font item is always
		// added afterwards, so the list is never empty when writeItems runs.
		backupDatabaseSettings(context, itemList, SettingsCategories.displayKeys);
		notifyIncrease();
		backupFontSize(context, itemList);

		// A stop request leaves the created file empty.
		if (stopped)
			return;
		try {
			BackupXml.writeItems(displaySettingsXml, itemList);
		} catch (IOException e) {
			Logger2.debug("startBackup -> " + e);
			throw new BackupException(this);
		}
	}

	@Override
	public void execute() throws BackupException {
		// A missing backup file makes resolveFile throw BackupException before anything is
		// restored.
		List<SettingItem> srcItemList = BackupXml.readItems(BackupXml.resolveFile(
				recordItem.getRecordDir() + File.separator + "DisplaySettings", "mz_backup_display.xml"),
				rootDir);
		for (int i = 0; i < srcItemList.size(); i++) {
			if (stopped)
				break;
			// Items of any category other than database and font are skipped.
			if (srcItemList.get(i).getCategory().equals("database"))
				BackupXml.restoreSetting(context, srcItemList.get(i));
			else if (srcItemList.get(i).getCategory().equals("font")) {
				final float fontScale = Float.parseFloat(srcItemList.get(i).getValue().toString().trim());
				// Each font item is applied on its own thread, which is not joined. execute and
				// its final progress report can therefore finish before the font scale is updated.
				Thread fontScaleThread = new Thread(new Runnable() {
					@Override
					public void run() {
						restoreFontSize(fontScale);
					}
				});
				fontScaleThread.start();
			}
		}
		// Progress is reported once, even when the loop was stopped early.
		notifyIncrease();

	}

	/**
	 * Reads each key as an int, using 0 when the setting is missing. The itemInfo count becomes
	 * the size of the whole list, including any items the caller added before.
	 */
	public final void backupDatabaseSettings(Context context, List<SettingItem> sItems, String[] keys) {
		int val;
		for (String key : keys) {
			if (stopped)
				break;
			SettingItem item = new SettingItem();
			item.setCategory("database");
			item.setKey(key);
			val = Settings.System.getInt(context.getContentResolver(), key, 0);
			item.setValue(val);
			sItems.add(item);
		}
		itemInfo.setCount(sItems.size());
	}

	/**
	 * If the reflective lookup fails, the default font scale of the freshly built Configuration is
	 * recorded instead, so a font item is always added.
	 */
	public final void backupFontSize(Context context, List<SettingItem> sItems) {
		/**
		 * For getting the font scale.
		 */
		Configuration origConf = new Configuration();
		{
			Class<?> amn;
			try {
				amn = Class.forName("android.app.ActivityManagerNative");

				Method getDefault = amn.getMethod("getDefault");
				Method getConfiguration = amn.getMethod("getConfiguration");
				// getDefault is static, so the receiver passed to invoke is ignored.
				Object am = getDefault.invoke(amn);
				origConf.updateFrom((Configuration) getConfiguration.invoke(am));

			} catch (ClassNotFoundException | InvocationTargetException
					| IllegalArgumentException | IllegalAccessException
					| NoSuchMethodException e) {
				Logger2.debug("backupFontSize -> " + e);
			}

		}
		{
			float fontScale = origConf.fontScale;
			SettingItem item = new SettingItem();
			item.setCategory("font");
			item.setKey("font");
			item.setValue(fontScale);
			sItems.add(item);
			Logger2.debug("backupFontSize:" + fontScale);
		}
	}

	/**
	 * Only fontScale is set on the new Configuration before it is passed to
	 * updatePersistentConfiguration. Any reflection failure is only logged, so the caller gets no
	 * sign that the scale was not applied.
	 */
	public final void restoreFontSize(float fontScale) {
		Configuration origConf = new Configuration();
		origConf.fontScale = fontScale;

		Class<?> amn;
		try {
			amn = Class.forName("android.app.ActivityManagerNative");
			Method getDefault = amn.getMethod("getDefault");
			Method updateConfig = amn.getMethod("updatePersistentConfiguration", Configuration.class);
			Object am = getDefault.invoke(amn);
			Object[] args = new Object[1];
			args[0] = origConf;
			updateConfig.invoke(am, args);

		} catch (ClassNotFoundException | InvocationTargetException
				| IllegalArgumentException | IllegalAccessException
				| NoSuchMethodException e) {
			Logger2.debug("restoreFontSize 2 -> " + e);
		}

	}

	@Override
	public int countFiles() throws BackupException {
		return 1;
	}

	@Override
	public void setPaused(boolean paused) {

	}

}
