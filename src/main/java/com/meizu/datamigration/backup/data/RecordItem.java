/*
 * Models one backup record: its directory, name, backup time split into string fields, display
 * size, content ids and a set of per-category ItemInfo entries. A record is filled in one of three
 * ways. The directory constructor scans the record folder: initFromDir leads to
 * initRecoverItemInfos, which starts an ItemInfoSizeTask through BackupSessionManager; that task
 * counts entries per category subfolder, sets the size, caches the record and posts the ids and
 * size to a weakly held Handler. The selection constructor builds entries without scanning and
 * marks the record zipped. fromJson and the Parcelable CREATOR restore saved state. Equality and
 * hashing depend on mName alone.
 */
package com.meizu.datamigration.backup.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Xml;

import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.utils.BackupSessionManager;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.MzBackupDataManager;
import com.meizu.datamigration.backup.utils.MzBackupUtils;
import com.meizu.datamigration.meizu.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;


import e9.BackupConfigStore;

import app.wifibackup.AesUtils;

import net.lingala.zip4j.ZipFile;

public class RecordItem implements Parcelable {
	private static final String BACKUP_XML_FILE = "backup.xml";
	private static final String NODE_TAG_COUNT = "count";
	private static final String TAG = "RecordItem";

    /**
     * Optional. toJson writes it only when it is non-null, and fromJson reads it only when the key
     * is present.
     */
    public AccountInfo mAccountInfo;
	/**
	 * 备份年
	 */
	public String mYear;
	/**
	 * 备份月日
	 */
	public String mMonthDay;
	/**
	 * 备份月
	 */
	public String mMonth;
	/**
	 * 备份日
	 */
	public String mDay;
	/**
	 * 备份时
	 */
	public String mHour;
	/**
	 * 备份分
	 */
	public String mMinute;
	/**
	 * 备份时分
	 */
	public String mHourAndMin;
	/**
	 * 备份大小
	 */
	public String mRecordSize = "-- --KB";
	/**
	 * mName is taken from the last segment of this path by the directory constructor, so "a/b/rec"
	 * gives "rec".
	 */
	public String mRecordDir; // 记录存放地址
    public Context mContext;
	/**
	 * The only field used by equals and hashCode, so two records with the same name count as the
	 * same record in sets and lists.
	 */
	public String mName; // 记录名称
	public String mNote; // 记录备注
	/**
	 * Boxed so that it can be absent. formatDisplayTime falls back to the current time when it is
	 * null.
	 */
	public Long mTime;// 备份时间显示

	/**
	 * Holds either raw category ids or title resource ids. fromJson and convertContentIds map raw
	 * values through ItemInfo.getTitleResId, and listContentIds adds mapCategoryId results.
	 */
	public ArrayList<Integer> mRecordContentId = new ArrayList<Integer>();

	/**
	 * 备份内容信息
	 */
	public Set<ItemInfo> mItemInfos = new HashSet<ItemInfo>();
	/**
	 * Carried only through the Parcel; toJson and fromJson ignore it.
	 */
	public ArrayList<AppInfo> mAppInfos = new ArrayList<AppInfo>();
	/**
	 * Set at the end of every ItemInfoSizeTask run that gets past the directory listing. While it
	 * is true, initRecoverItemInfos does not start another size task.
	 */
	public boolean isItemInfoAndSizesCalculated = false;
	/**
	 * Written only by initFromDir: true when the record folder lists no entries, false after a
	 * scan.
	 */
	public boolean mIsEmpty = false;
	/**
	 * True for records built from selections, JSON or a Parcel. initFromDir returns at once when
	 * it is set, so such records are never rescanned from disk.
	 */
	public boolean mIsZipped = false;
	/**
	 * Only stored and returned here through setZipFile and getZipFile.
	 */
	public ZipFile mzipArchive = null;

	/**
	 * Held weakly, so sendResult does nothing once the Handler has been collected or if none was
	 * set.
	 */
	public WeakReference<Handler> mHandler; // 用于处理结果

	/**
	 * Leaves every field at its default. fromJson and CREATOR use it and then set the fields
	 * themselves, so no directory scan happens.
	 */
	public RecordItem() {
	}

	public RecordItem(String recordDir) {
		mRecordDir = recordDir;
		mContext = BackupConfigStore.getContext();
		mNote = "";
		mName = mRecordDir.substring(recordDir.lastIndexOf(File.separator) + 1);
		Logger2.logInfo(TAG, "initItemInfos:" + recordDir);
		// mIsZipped is still false at this point, so initFromDir does scan the folder inside the
		// constructor.
		initFromDir();
	}

	// 非恢复时初始化用
	public RecordItem(String recorddir, ArrayList<ItemContentViewData> list,
			String tartarget) {
		// tartarget becomes the name rather than the folder's last segment. mIsZipped is set
		// before the items are built, so a later initFromDir call is a no-op.
		mContext = BackupConfigStore.getContext();
		mRecordDir = recorddir;
		mNote = "";
		mName = tartarget;
		mIsZipped = true;
		initItemsFromSelections(list);
	}

	/**
	 * Inner, non-static class. getRecordDir, getItemInfoSet, sendResult and the calculated flag
	 * all refer to the enclosing record, while the size and cache steps use item.
	 * initRecoverItemInfos passes this, so both are the same object there.
	 */
	public class ItemInfoSizeTask implements Runnable {
		public Context context;
		public File dir;
		public RecordItem item;

		public ItemInfoSizeTask(Context context, RecordItem item) {
			this.context = context;
			// A name without a dot is scanned as the record directory itself. A name with a dot,
			// such as "rec.x", is scanned at the record directory plus ".zip".
			if (item.mName.lastIndexOf(".") == -1) {
				dir = new File(item.getRecordDir());
			} else {
				dir = new File(item.getRecordDir() + ".zip");
			}
			this.item = item;
			if(item!=null){
            Logger2.logInfo(TAG, "ItemInfoAndSizeRunnable RecordItem:"+item.isZipped()+"~~~~~"+item.getRecordDir());}
		}

		@Override
		public void run() {
			// listFiles returns null when the path is missing or is not a directory. The task then
			// ends before setting the size, posting a result or setting the calculated flag.
			File[] fs = dir.listFiles();
			if (fs == null) {
				Logger2.logInfo(TAG, "--------" + dir + "has no files");
				return;
			}
			for (File file : fs) {
				if (file != null) {
				Logger2.logInfo(TAG, "file:"+file.getPath());}
				// Only subdirectories are categories. Loose files at the top level are skipped.
				if (file.isFile()) {
					Logger2.logInfo(TAG,
							"-----" + file.getName() + " is a file");
					continue;
				}
				ItemInfo itemInfo = null;
				String basename = file.getPath().substring(
						file.getPath().lastIndexOf(File.separator) + 1);
				// Folder names are matched exactly. Sms, Contact, Calendar and CallLog take their
				// count from backup.xml, Mms counts .pdu files, and App counts APK paths. The
				// settings folders and Launcher always count 1. Any other name yields no entry.
				if ("Sms".equals(basename)) {
					itemInfo = new ItemInfo(getRecordDir(), 13, 1);
					// readBackupCount returns "0" when the folder has no backup.xml, so a category
					// without one shows zero entries.
					itemInfo.setCount(Integer.valueOf(readBackupCount(
							itemInfo.getBaseFileDir(), 1)));
				} else if ("Mms".equals(basename)) {
					itemInfo = new ItemInfo(getRecordDir(), 14, 2);
					itemInfo.setCount(countPduFiles(itemInfo.getBaseFileDir()));
				} else if ("Contact".equals(basename)) {
					itemInfo = new ItemInfo(getRecordDir(), 15, 0);
					itemInfo.setCount(Integer.valueOf(readBackupCount(
							itemInfo.getBaseFileDir(), 0)));
				} else if ("Calendar".equals(basename)) {
					itemInfo = new ItemInfo(getRecordDir(), 16, 4);
					itemInfo.setCount(Integer.valueOf(readBackupCount(
							itemInfo.getBaseFileDir(), 4)));
				} else if ("CallLog".equals(basename)) {
					itemInfo = new ItemInfo(getRecordDir(), 17, 3);
					itemInfo.setCount(Integer.valueOf(readBackupCount(
							itemInfo.getBaseFileDir(), 3)));
				} else if ("WlanPwd".equals(basename)) {
					itemInfo = new ItemInfo(getRecordDir(), 18, 5);
					itemInfo.setCount(1);
					itemInfo.setSubViewType(7);
				} else if ("SoundVibration".equals(basename)) {
					itemInfo = new ItemInfo(getRecordDir(), 19, 5);
					itemInfo.setCount(1);
					itemInfo.setSubViewType(8);
				} else if ("DisplaySettings".equals(basename)) {
					itemInfo = new ItemInfo(getRecordDir(), 20, 5);
					itemInfo.setCount(1);
					itemInfo.setSubViewType(9);
				} else if ("AlarmClock".equals(basename)) {
					itemInfo = new ItemInfo(getRecordDir(), 21, 5);
					itemInfo.setCount(1);
					itemInfo.setSubViewType(10);
				} else if ("BookMarks".equals(basename)) {
					itemInfo = new ItemInfo(getRecordDir(), 22, 5);
					itemInfo.setSubViewType(11);
					itemInfo.setCount(1);
				} else if ("App".equals(basename)) {
					itemInfo = new ItemInfo(getRecordDir(), 24, 6);
					itemInfo.setCount(MzBackupDataManager.listApkPaths(
							new File(getRecordDir() + File.separator
									+ "App"))
							.size());
				} else if (".Gallery".equals(basename)) {
					itemInfo = new ItemInfo(getRecordDir(), 23, 12);
					itemInfo.setCount(Integer.parseInt(readBackupCount(
							itemInfo.getBaseFileDir(), 12)));
				} else if ("Gallery".equals(basename)) {
					itemInfo = new ItemInfo(getRecordDir(), 23, 12);
					// The base directory is set before the count is read, so the count comes from
					// backup.xml inside the Gallery folder.
					itemInfo.setBaseDir(getRecordDir() + File.separator
							+ "Gallery");
					itemInfo.setCount(Integer.parseInt(readBackupCount(
							itemInfo.getBaseFileDir(), 12)));
				} else if ("Launcher".equals(basename)) {
                    itemInfo = new ItemInfo(getRecordDir(), 26, 13);
                    itemInfo.setCount(1);
                }

				if (itemInfo != null) {
					getItemInfoSet().add(itemInfo);
				}
			}
			try {
				// The size covers the whole scanned directory, including loose files that were
				// skipped above.
				item.setRecordSize(MzBackupUtils.formatFileSize(context,
						MzBackupUtils.getFileOrDirSize(dir), false));
                Logger2.logInfo(TAG, "recoditem run :"+item.isZipped()+"~~~"+item.getRecordDir());

                // The record is cached before the result is posted, so a Handler that reacts to
                // the message can already find it in RecordList.
                RecordList.cacheAllRecord(item);
				sendResult(item.getContentIds(), item.getRecordSize());
			} catch (Exception e) {
				Logger2.logException(TAG, e);
			}
			// Set even when the block above failed, so this record is not resized later by
			// initRecoverItemInfos.
			isItemInfoAndSizesCalculated = true;
		}
	}

	public static boolean isValid(RecordItem item) {
		return item != null && item.getRecordDir() != null;
	}

	/**
	 * 区分内容Id，和分区Id<UI>
	 */
	public static boolean isRecordContentType(Integer type) {
		if (type == -1)
			return false;
		if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4
				|| type == R.string.contact || type == R.string.sms
				|| type == R.string.mms || type == R.string.calllog
				|| type == R.string.calendar
				|| type == R.string.app_data
				|| type == R.string.photo
                || type == R.string.launcher) {
			return true;
		}

		return false;
	}

	/**
	 * Builds a record from the JSON produced by {@link #toJson()}.
	 */
	public static RecordItem fromJson(String result) {
		RecordItem record = new RecordItem();
		try {
			JSONObject root = new JSONObject(result);
			record.setRecordDir(root.getString("mRecordDir"));
			record.setName(root.getString("mName"));
			record.setTime(root.getLong("mTime"));
			record.setYear(root.getString("mYear"));
			record.setMonthDay(root.getString("mMonthDay"));
			record.setMonth(root.getString("mMonth"));
			record.setDay(root.getString("mDay"));
			record.setHour(root.getString("mHour"));
			record.setMinute(root.getString("mMinute"));
			record.setHourAndMin(root.getString("mHourAndMin"));
			record.setRecordSize(root.getString("mRecordSize"));

			if (root.has("mAccountInfo")) {
                JSONObject jsonAccountInfo = root.getJSONObject("mAccountInfo");
				record.setAccountInfo(AccountInfo.fromJson(jsonAccountInfo));
			}

			JSONArray jsonContentIds = root.getJSONArray("mRecordContentId");
			ArrayList<Integer> contentIds = record.mRecordContentId;
			for (int i = 0; i < jsonContentIds.length(); ++i) {
				int type = jsonContentIds.getInt(i);
				type = ItemInfo.getTitleResId(type);
				contentIds.add(type);
			}

			JSONArray jsonItemInfos = root.getJSONArray("mItemInfos");
			Set<ItemInfo> mItemInfos = record.getItemInfoSet();
			for (int i = 0; i < jsonItemInfos.length(); ++i) {
				ItemInfo itemInfo = ItemInfo.fromJson(jsonItemInfos
						.getJSONObject(i));
				// ItemInfo.fromJson may return null, and such entries are skipped instead of being
				// added to the set.
				if (itemInfo != null) {
					mItemInfos.add(itemInfo);
				}
			}
			record.mIsZipped = true;
			return record;
		} catch (JSONException e) {
			Logger2.logException(TAG, e);
		}
		return null;
	}

	/**
	 * Returns "" when there is no account, whereas getAccountUserId returns null in that case.
	 */
	public String getAccountNameOrEmpty() {
		AccountInfo accountInfo = getAccountInfo();
		return accountInfo != null ? accountInfo.getUserId() : "";

	}

	public String getAccountUserId() {
		AccountInfo accountInfo = mAccountInfo;
		if (accountInfo != null) {
			return accountInfo.getUserId();
		}
		return null;
	}

	public AccountInfo getAccountInfo() {
		return mAccountInfo;

	}

	public boolean hasAccountInfo() {
		return mAccountInfo != null;

	}

	public String getYear() {
		return mYear;
	}

	public String getMonth() {
		return mMonth;
	}

	public String getDay() {
		return mDay;
	}

	public String getRecordSize() {
		return mRecordSize;
	}

	public String getRecordDir() {
		return mRecordDir;
	}

	public Set<ItemInfo> getItemInfoSet() {
		return mItemInfos;
	}

	public ArrayList<Integer> getContentIds() {
		return mRecordContentId;
	}

	public void setAccountInfo(AccountInfo info) {
		mAccountInfo = info;
	}

	public void setYear(String y) {
		mYear = y;
	}

	public void setMonthDay(String md) {
		mMonthDay = md;
	}

	public void setMonth(String mo) {
		mMonth = mo;
	}

	public void setDay(String dd) {
		mDay = dd;
	}

	public void setHour(String hr) {
		mHour = hr;
	}

	public void setMinute(String m) {
		mMinute = m;
	}

	public void setHourAndMin(String hm) {
		mHourAndMin = hm;
	}

	public void addContentId(int id) {
		mRecordContentId.add(id);
	}

	public void setRecordDir(String dir) {
		mRecordDir = dir;
	}

	public void addAllContentIds(ArrayList<Integer> list) {
		mRecordContentId.addAll(list);
	}

	public void setRecordSize(String size) {
		mRecordSize = size;
	}

	/**
	 * Compares the end of the current configuration's language code, so "zh" matches.
	 */
	public final boolean isChinese(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage()
				.endsWith("zh");
	}
	public final boolean isEnglish(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage()
				.endsWith("en");
	}

	public final boolean isRussian(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage()
				.endsWith("ru");
	}

	/**
	 * Picks a pattern by two tests: whether the record year is before the current year, which adds
	 * the year to the pattern, and the language (English, Russian, Chinese or another). It then
	 * formats mTime, not the split string fields. Example: current year minus record year equals 1
	 * with an English locale gives "MMM dd'th', yyyy".
	 */
	public String formatDisplayTime() {
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		if (mContext == null) {
			mContext = BackupConfigStore.getContext();
		}
		// Starts at the current year, so an unparsable mYear is caught below and leaves the short,
		// year-less pattern in use.
		int currentRecordYear = Calendar.getInstance().get(Calendar.YEAR);
		try {
			// An empty or "null" year is replaced in the field itself with the current year.
			if (TextUtils.isEmpty(mYear) || mYear.equals("null"))
				mYear = Integer.toString(currentRecordYear);
			currentRecordYear = Integer.valueOf(mYear);
		} catch (NumberFormatException e) {
		}
		SimpleDateFormat mFormat = currentYear - currentRecordYear > 0 ? isEnglish(mContext) ? new SimpleDateFormat(
				"MMM dd'th', yyyy", mContext.getResources().getConfiguration().locale)
				: isRussian(mContext) ? new SimpleDateFormat("dd.MM.yyyy",
						mContext.getResources()
								.getConfiguration().locale) : isChinese(mContext) ? new SimpleDateFormat(
						"yyyy 年 MM 月 dd 日 HH:mm",
						mContext.getResources().getConfiguration().locale)
						: new SimpleDateFormat("yyyy/MM/dd HH:mm", mContext.getResources().getConfiguration().locale) : isEnglish(mContext) ? new SimpleDateFormat(
				"MMM dd'th'", mContext.getResources().getConfiguration().locale)
				: isRussian(mContext) ? new SimpleDateFormat("dd.MM",
						mContext.getResources()
								.getConfiguration().locale) : isChinese(mContext) ? new SimpleDateFormat(
						"MM 月 dd 日 HH:mm",
						mContext.getResources().getConfiguration().locale)
						: new SimpleDateFormat("MM/dd HH:mm", mContext.getResources().getConfiguration().locale);

		// Also stores the fallback time in mTime, so later calls keep returning that same moment.
		if(mTime==null){
			mTime=Calendar.getInstance().getTimeInMillis();
		}
		return mFormat.format(new Date(mTime));
	}

	/**
	 * the format of hh:mm according to the system's time format 12/24
	 */
	public final String formatTimeOfDay() {
		Calendar cal = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		date.setTimeZone(cal.getTimeZone());
		date.set(Integer.valueOf(mYear), Integer.valueOf(mMonth),
				Integer.valueOf(mDay), Integer.valueOf(mHour),
				Integer.valueOf(mMinute), 0);
		Date d = date.getTime();

		if (mContext == null) {
			mContext = BackupConfigStore.getContext();
		}

		// Returns "" when no Context can be obtained.
		return mContext != null ? DateFormat.getTimeFormat(mContext).format(d)
				: "";
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setTime(long time) {
		mTime = time;
	}

	/**
	 * Fills mName only if it is empty. The pattern depends on whether the string contains a dash.
	 * After the dashes are removed, the fields are cut at fixed offsets: 0-4 year, 4-6 month, 6-8
	 * day, 8-10 hour and 10-12 minute; the seconds are ignored. A string shorter than 12
	 * characters after removal throws StringIndexOutOfBoundsException.
	 */
	public void setTimeFromString(String timestr) {
		if (TextUtils.isEmpty(mName)) {
			mName = timestr;
		}
		SimpleDateFormat dateFormat = timestr.contains("-") ? new SimpleDateFormat(
				"yyyy-MMdd-HHmmss") : new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			// If parsing fails, the error is logged and mTime keeps its earlier value, but the
			// string fields below are still overwritten.
			mTime = dateFormat.parse(timestr).getTime();
		} catch (ParseException e) {
            Logger2.logExceptionWithMessage(TAG, "setTime -> ", e);
		}
		timestr = timestr.replaceAll("-", "");
		mYear = timestr.substring(0, 4);
		mMonth = timestr.substring(4, 6);
		mDay = timestr.substring(6, 8);
		mHour = timestr.substring(8, 10);
		mMinute = timestr.substring(10, 12);
		mMonthDay = mMonth + "-" + mDay;
		// Must come last, because formatTimeOfDay reads the fields set just above.
		mHourAndMin = formatTimeOfDay();
	}

	public Long getTime() {
		return mTime;
	}

	public ArrayList<AppInfo> getAppInfos() {
		return mAppInfos;
	}

	public void setAppInfos(ArrayList<AppInfo> list) {
		mAppInfos = list;

	}

	public ZipFile getZipFile() {
		return mzipArchive;

	}

	public void setZipFile(ZipFile zipArchive) {
		this.mzipArchive = zipArchive;
	}

	/**
	 * Writes the keys that fromJson reads. The ids are written before conversion.
	 */
	public String toJson() {
		JSONObject root = new JSONObject();
		try {
			root.put("mRecordDir", mRecordDir);
			root.put("mName", mName);
			root.put("mTime", mTime);
			root.put("mYear", mYear);
			root.put("mMonthDay", mMonthDay);
			root.put("mMonth", mMonth);
			root.put("mDay", mDay);
			root.put("mHour", mHour);
			root.put("mMinute", mMinute);
			root.put("mHourAndMin", mHourAndMin);
			root.put("mRecordSize", mRecordSize);

			if (mAccountInfo != null) {
				root.put("mAccountInfo", mAccountInfo.toJson());
			}

			JSONArray jsonContentIds = new JSONArray();
			for (Integer id : mRecordContentId) {
				jsonContentIds.put(id);
			}
			root.put("mRecordContentId", jsonContentIds);

			JSONArray jsonItemInfos = new JSONArray();
			for (ItemInfo itemInfo : mItemInfos) {
				jsonItemInfos.put(itemInfo.toJson());
			}
			root.put("mItemInfos", jsonItemInfos);

			// Runs after the array was filled, so the JSON keeps the unconverted ids while this
			// object ends up holding the title resource ids. fromJson applies the same mapping on
			// read.
			convertContentIds();
		} catch (JSONException e) {
			Logger2.logException(TAG, e);
		}
		return root.toString();
	}

	/**
	 * JSON string, encrypted and Base64 encoded; empty on failure.
	 * 
	 * @see AesUtils
	 */
	public String toEncryptedString() {
		String result = "";
		try {
			// getBytes uses the platform default charset. Base64.DEFAULT inserts line breaks into
			// the output.
			byte[] encrypted = AesUtils.encryptBytes(toJson().getBytes());
			result = new String(Base64.encode(encrypted, Base64.DEFAULT));
		} catch (UnsupportedEncodingException | NoSuchAlgorithmException
				| InvalidKeyException | NoSuchPaddingException
				| BadPaddingException | InvalidAlgorithmParameterException
				| IllegalBlockSizeException e) {
			Logger2.logException(TAG, e);
		}
		return result;
	}

	/**
	 * 用于非恢复时 Construct Item Info when Constructor is with selected items
	 * list. Won't scan the directory to get the Item info
	 * 
	 * @param contentList
	 */
	public final void initItemsFromSelections(ArrayList<ItemContentViewData> contentList) {
		File recordDir = new File(mRecordDir);
		setTimeFromString(recordDir.getName());
		setRecordSize("1KB");

		for (int i = 0; i < contentList.size(); ++i) {
			ItemContentViewData contentInfo = contentList.get(i);
			ItemInfo itemInfo = null;
			int type = contentInfo.getType();
			switch (type) {
			case 0:
				itemInfo = new ItemInfo(mRecordDir, 2, type);
				break;
			case 1:
				itemInfo = new ItemInfo(mRecordDir, 0, type);
				break;
			case 2:
				itemInfo = new ItemInfo(mRecordDir, 1, type);
				break;
			case 3:
				itemInfo = new ItemInfo(mRecordDir, 4, type);
				break;
			case 4:
				itemInfo = new ItemInfo(mRecordDir, 3, type);
				break;
			case 5:
				addSelectionItems(contentInfo);
				break;
			case 6:
				itemInfo = new ItemInfo(mRecordDir, 12, type);
				break;
			case 12:
				itemInfo = new ItemInfo(mRecordDir, 11, type);
				break;
            case 13:
                itemInfo = new ItemInfo(mRecordDir, 25, type);
                break;
			}
			if (itemInfo != null) {
				mItemInfos.add(itemInfo);
			}
		}
	}

	/**
	 * Each of the sub types 7 to 11 creates an entry whose sub view type equals that sub type.
	 * Every entry uses the container's type.
	 */
	public final void addSelectionItems(ItemContentViewData settingItem) {
		Set<Integer> subTypes = settingItem.getSystemSettingTypes();
		int type = settingItem.getType();
		Iterator<Integer> iterator = subTypes.iterator();
		ItemInfo itemInfo = null;
		while (iterator.hasNext()) {
			switch (iterator.next()) {
			case 7:
				itemInfo = new ItemInfo(mRecordDir, 5, type);
				itemInfo.setSubViewType(7);
				break;
			case 8:
				itemInfo = new ItemInfo(mRecordDir, 6, type);
				itemInfo.setSubViewType(8);
				break;
			case 9:
				itemInfo = new ItemInfo(mRecordDir, 8, type);
				itemInfo.setSubViewType(9);
				break;
			case 10:
				itemInfo = new ItemInfo(mRecordDir, 9, type);
				itemInfo.setSubViewType(10);
				break;
			case 11:
				itemInfo = new ItemInfo(mRecordDir, 10, type);
				itemInfo.setSubViewType(11);
				break;
			default:
				break;
			}
			if (itemInfo != null) {
				mItemInfos.add(itemInfo);
			}
		}
	}

	/**
	 * 读取计数器
	 * 
	 * @param dir
	 * @param backupItemId
	 * @return
	 */
	public final String readBackupCount(String dir, int backupItemId) {
		String count = "0";
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()
						&& file.getName().equalsIgnoreCase(BACKUP_XML_FILE)) {
					count = parseBackupXml(file);
				}
			}
		}

		return count;
	}

	/**
	 * 读取pdu文件数量
	 */
	public final int countPduFiles(String dir) {
		File pduDir = new File(dir);
		String[] pdus = null;
		if (pduDir.exists() && pduDir.isDirectory()) {
			pdus = pduDir.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename != null && filename.endsWith(".pdu");
				}
			});
		}
		return pdus != null ? pdus.length:0;
	}

	/**
	 * Category folders map to title resource ids, the settings folders map to 0 to 4, and any
	 * other name, Launcher included, maps to -1.
	 */
	public final int mapCategoryId(String category) {
		return "Contact".equals(category) ? R.string.contact : "Sms"
				.equals(category) ? R.string.sms
				: "Mms".equals(category) ? R.string.mms
						: "CallLog".equals(category) ? R.string.calllog
								: "Calendar".equals(category) ? R.string.calendar
										: "WlanPwd".equals(category) ? 0
												: "SoundVibration"
														.equals(category) ? 1
														: "DisplaySettings"
																.equals(category) ? 2
																: "AlarmClock"
																		.equals(category) ? 3
																		: "BookMarks"
																				.equals(category) ? 4
																				: "App"
																						.equals(category) ? R.string.app_data
																						: ".Gallery"
																								.equals(category) ? R.string.photo
																								: "Gallery"
																										.equals(category) ? R.string.photo
																										: -1;
	}

	/**
	 * 读取日程表，联系人，短信，彩信，通话记录，日历，应用程序，图片等内容id，用于后面设置列表的icon显示
	 * 
	 * @return
	 */
	public final ArrayList<Integer> listContentIds() {
		File[] gShdulPimFile = new File(mRecordDir)
				.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return !pathname.isFile();
					}
				});
		ArrayList<Integer> contentIds = new ArrayList<Integer>();
		if (gShdulPimFile == null) {
			return contentIds;
		}

		for (File file : gShdulPimFile) {
			int itemId = mapCategoryId(file.getName());
			if (itemId == -1) {
				continue;
			} else {
				contentIds.add(itemId);
			}
		}

		return contentIds;
	}

	/**
	 * 从文件夹中初始化resource id
	 */
	public void initFromDir() {
		if (mIsZipped) {
			Logger2.logError(TAG,"iszip return:" + mRecordDir);
			return;
		}
		if (mRecordDir == null) {
			Logger2.logError(TAG,"mRecordDir is null.");
			return;
		}
		File recordDir = new File(mRecordDir);
		File[] recordFiles = recordDir.listFiles();
		if (recordFiles == null || recordFiles.length == 0) {
			Logger2.logError(TAG, "recover item is empty!!!");
			mIsEmpty = true;
		} else {
			initRecoverItemInfos(recordDir);
			mIsEmpty = false;
		}

	}

	/**
	 * 用于恢复时，扫描文件目录来获得每一种内容的备份个数
	 * 
	 * @param recordDir
	 */
	public final void initRecoverItemInfos(File recordDir) {
		try {

			String timeString = readRecordTime();
			if (!TextUtils.isEmpty(timeString)) {
				setTimeFromString(timeString);
			} else {
				setTimeFromString(recordDir.getName());
			}
			if (!isItemInfoAndSizesCalculated) {
				BackupSessionManager sessionManager = BackupSessionManager
						.getInstance();
				ItemInfoSizeTask itemInfoSizeTask = new ItemInfoSizeTask(
						mContext, this);
				sessionManager.submit(itemInfoSizeTask).start();
			}

			addAllContentIds(listContentIds());

		} catch (Exception e) {
			Logger2.logError(TAG,"initRecoverItemInfos -> " + e);
		}
	}

	/**
	 * 以下为解析backupxml文件所用方法
	 */

	public final String parseBackupXml(File backupFile) {
		String ret = "0";
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(backupFile);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(fileInputStream, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (NODE_TAG_COUNT.equals(parser.getName())) {
						// nextText moves the parser to the matching end tag, so the next call to
						// parser.next continues after that element.
						ret = parser.nextText();
						if (TextUtils.isEmpty(ret)) {
							ret = "0";
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			Logger2.logInfo(TAG, "parseBackupXml -> " + e);
		} catch (IOException e) {
			Logger2.logInfo(TAG, "parseBackupXml -> " + e);
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					Logger2.logInfo(TAG, "parseBackupXml -> " + e);
				}
			}
		}
		return ret;
	}

	/**
	 * Reads the backup time of the cached record with the same name.
	 */
	public final String readRecordTime() {
		// The 14-character result has no dashes, so setTimeFromString parses it with the non-dash
		// pattern. If the cached record has no time, the exception is caught and null is returned.
		try {
			RecordItem cached = BackupConfigStore.findRecordDirItem(mName, false);
			if (cached != null) {
				return DateFormat.format("yyyyMMddkkmmss",
						cached.getTime().longValue()).toString();
			}
		} catch (Exception e) {
			Logger2.logExceptionWithMessage(TAG, "parseTime -> ", e);
		}
		return null;
	}

	/**
	 * Posts a message with what 0 whose Bundle carries the ids under "content" and the size under
	 * "size". Message.obtain(handler) sets the message's target to that Handler.
	 */
	public final void sendResult(ArrayList<Integer> iconRealIds, String size) {
		if (mHandler == null) {
			return;
		}
		Handler handler = mHandler.get();
		if (handler != null) {
			Message msg = Message.obtain(handler);
			msg.what = 0;
			Bundle data = new Bundle();
			data.putIntegerArrayList("content", iconRealIds);
			data.putCharSequence("size", size);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Replaces the list with a new one, so any list obtained earlier through getContentIds keeps
	 * the old values.
	 */
	public void convertContentIds() {
		ArrayList<Integer> realIds = new ArrayList<Integer>();
		for (int i = 0; i < mRecordContentId.size(); i++) {
			realIds.add(ItemInfo.getTitleResId(mRecordContentId.get(i)));
		}
		mRecordContentId = realIds;
	}

	public boolean isZipped() {

		return mIsZipped;
	}

    public void setHandler(WeakReference<Handler> weakReference) {

        mHandler = weakReference;
    }

	/**
	 * Compares only mName, matching hashCode. Records with different directories but the same name
	 * are therefore equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		RecordItem other = (RecordItem) o;
		if (mName == null) {
			if (other.mName != null)
				return false;
		} else if (!mName.equals(other.mName))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "RecordItem [mYear=" + mYear + ", mMonthDay=" + mMonthDay
				+ ", mHourAndMin=" + mHourAndMin + ", mRecordSize="
				+ mRecordSize + ", mRecordDir=" + mRecordDir + ", mTime="
				+ mTime + ", mItemInfos=" + mItemInfos + "]";
	}

	/**
	 * A null set counts as empty.
	 */
	public boolean isItemInfosEmpty() {
		return mItemInfos != null ? mItemInfos.isEmpty() : true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mRecordDir);
		dest.writeString(mName);
		dest.writeLong(mTime);

		ItemInfo[] typedArray = mItemInfos
				.toArray(new ItemInfo[mItemInfos.size()]);
		dest.writeTypedArray(typedArray, 0);

		dest.writeString(mYear);
		dest.writeString(mMonthDay);
		dest.writeString(mMonth);
		dest.writeString(mDay);
		dest.writeString(mHour);
		dest.writeString(mMinute);
		dest.writeString(mHourAndMin);
		dest.writeString(mRecordSize);
		dest.writeTypedList(mAppInfos);
		dest.writeParcelable(mAccountInfo, 0);
		dest.writeByte((byte) (mIsZipped ? 1 : 0));
		int[] contentIdArr = new int[mRecordContentId.size()];
		for (int i = 0; i < mRecordContentId.size(); ++i) {
			contentIdArr[i] = mRecordContentId.get(i);
		}
		dest.writeIntArray(contentIdArr);
	}

	public static final Parcelable.Creator<RecordItem> CREATOR = new Parcelable.Creator<RecordItem>() {

		@Override
		public RecordItem createFromParcel(Parcel source) {
			RecordItem item = new RecordItem();
			item.setRecordDir(source.readString());
			item.setName(source.readString());
			item.setTime(source.readLong());

			ItemInfo[] itemInfos = source.createTypedArray(ItemInfo.CREATOR);
			item.mItemInfos = new HashSet<ItemInfo>(Arrays.asList(itemInfos));
			item.setYear(source.readString());
			item.setMonthDay(source.readString());
			item.setMonth(source.readString());
			item.setDay(source.readString());
			item.setHour(source.readString());
			item.setMinute(source.readString());
			item.setHourAndMin(source.readString());
			item.setRecordSize(source.readString());
			item.setAppInfos(source.createTypedArrayList(AppInfo.CREATOR));
			item.setAccountInfo((AccountInfo) source
					.readParcelable(AccountInfo.class.getClassLoader()));
			item.mIsZipped = source.readByte() == (byte) 1;
			for (int i : source.createIntArray()) {
				item.getContentIds().add(i);
			}
			return item;
		}

		@Override
		public RecordItem[] newArray(int size) {
			return new RecordItem[size];
		}
	};

}
