/*
 * Holds one row of the backup/restore/clone item list: the row's views, its item type, a count,
 * and the data picked for it (photos, app infos, setting ids, and the SIM entries chosen for types
 * 1 and 2). The full constructor caches the application context, finds the row's views, attaches
 * click and check listeners, and maps the type to typeIndex. Check changes and applyChecked post
 * this object to a handler held weakly, so the screen can refresh. Clicks on the select row are
 * sent to a BackupCallback chosen by type, and clicks on the check area flip the checkbox.
 */
package com.meizu.datamigration.backup.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.datamigration.backup.data.AppInfo;
import com.meizu.datamigration.backup.data.PhotoInfo;
import com.meizu.datamigration.backup.ui.SimCardDialog.SimCountInfo;
import com.meizu.datamigration.backup.utils.DualSimUtils;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.MzBackupUtils;
import com.meizu.datamigration.backup.utils.SystemUtils;
import com.meizu.datamigration.meizu.R;

import backup.app.BackupCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 *  backup/restore/clone 界面item的 数据和view
 */
public class ItemContentViewData implements View.OnClickListener {
	/**
	 * Tag passed to Logger2 when initViews finds no item view.
	 */
	private static final String TAG = "ItemContentViewData";

	public List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
	public List<AppInfo> appInfos = new ArrayList<AppInfo>();
	/**
	 * TreeSet keeps the setting ids sorted.
	 */
	public Set<Integer> systemSettingTypes = new TreeSet<Integer>();
	/**
	 * SimCountInfo does not override equals or hashCode, so these sets compare entries by object
	 * identity.
	 */
	public Set<SimCountInfo> mmsTypes = new HashSet<SimCountInfo>();
	public Set<SimCountInfo> smsTypes = new HashSet<SimCountInfo>();
	/**
	 * SIM entries that applyChecked indexes with its boolean array; position i here matches flag i
	 * there.
	 */
	public ArrayList<SimCountInfo> items = new ArrayList<SimCountInfo>();
	public Set<Integer> selectedIds = new HashSet<Integer>();
	public int count = 0;
	public int position;
	public int type;
	public int typeIndex;
	public int actionMode;
	public int selectionType;
	public String appDir;
	public BackupCallback listener;
	public WeakReference<Handler> handlerRef;
	public boolean multiSelect = false;
	public boolean showDivider = false;
	/**
	 * Two default flags, one per entry of a two-entry SIM list.
	 */
	public boolean[] defaultChecks = {
			true, true
	};
	public int selectedIndex = 0;
	public CheckBox checkBox;
	public CompoundButton.OnCheckedChangeListener checkListener;
	public LinearLayout selectItemLayout;
	public TextView progressText;
	public View itemView;
	public View divider;
	public Context context;
	public long timestamp;
	public long lastUpdate = 0;
	/**
	 * Neither lastUpdate nor delayMillis is read by the shown methods.
	 */
	public long delayMillis = 800;
	public  TextView titleText; 
	public  TextView countText;
	public  RelativeLayout checkItemLayout;

	public ItemContentViewData(Context context, View itemView, int type, int actionMode,
			WeakReference<Handler> handlerRef) {
		// Keeps the application context instead of the one passed in, so this long-lived holder
		// does not pin an Activity.
		this.context = context.getApplicationContext();
		this.itemView = itemView;
		this.type = type;
		this.actionMode = actionMode;
		this.handlerRef = handlerRef;
		// Order matters: bindListeners only attaches to the views that initViews found, so running
		// it first would attach nothing.
		initViews();
		bindListeners();
		computeTypeIndex();
	}

	/**
	 * Data-only holder with no views and a null handlerRef; setHandlerRef must be called before
	 * anything reaches sendUpdate.
	 */
	public ItemContentViewData(int type, int actionMode) {
		this.type = type;
		this.actionMode = actionMode;
	}

	public List<AppInfo> getAppInfos() {
		return appInfos;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getCount() {
		return count;
	}

	public ArrayList<SimCountInfo> getItems() {
		return items;
	}

	public int getType() {
		return type;
	}

	public Set<SimCountInfo> getMmsTypes() {
		return mmsTypes;
	}

	public List<PhotoInfo> getPhotos() {
		return photos;
	}

	public int getSelectionType() {
		return selectionType;
	}

	public Set<SimCountInfo> getSmsTypes() {
		return smsTypes;
	}

	public int getTypeIndex() {
		return typeIndex;
	}

	public Set<Integer> getSystemSettingTypes() {
		return systemSettingTypes;
	}

	public final void initViews() {
		if (itemView == null) {
			Logger2.warn(TAG, "initContentView itemView==null " );
			return;
		}
		selectItemLayout = (LinearLayout)itemView.findViewById(R.id.select_item_ll);
		checkItemLayout = (RelativeLayout)itemView.findViewById(R.id.item_check_layout);
		checkBox = (CheckBox)itemView.findViewById(R.id.item_check);
		countText = (TextView)itemView.findViewById(R.id.item_count);
		// The count text shrinks only when both checks pass: getScreenSize with true is under 600
		// and with false is under 1300.
		if (MzBackupUtils.getScreenSize(context, true) < 600
				&& MzBackupUtils.getScreenSize(context, false) < 1300) {
			countText.setTextSize(11.5f);
		}

		titleText = (TextView)itemView.findViewById(R.id.item_id);
		divider = itemView.findViewById(R.id.item_list_divider);
		progressText = (TextView)itemView.findViewById(R.id.item_progress_tv);
		// sms or mms
		if ((type == 1)
				|| (type == 2)) {
			// The divider is shown only when both conditions hold. It is never hidden here, so
			// otherwise it keeps the visibility set in the layout.
			setShowDivider(SystemUtils.isEnabled() && DualSimUtils.hasDualSimInfo(context));
			if (showDivider) {
				divider.setVisibility(View.VISIBLE);
			}
		}
		// app data, system setting or photo
		if ((type == 6)
				|| (type == 5)
				|| (type == 12)) {
			divider.setVisibility(View.VISIBLE);
		}
	}

	public final void bindListeners() {
		if (selectItemLayout != null) {
			selectItemLayout.setOnClickListener(this);
		}
		if (checkItemLayout != null) {
			checkItemLayout.setOnClickListener(this);
		}
		if (checkBox != null) {
			// Built once and reused, so setCheckedSilently can reattach the same instance after
			// detaching it.
			if (checkListener == null) {
				checkListener = new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ItemContentViewData.notifyChanged(ItemContentViewData.this);
					}

				};

			}
			checkBox.setOnCheckedChangeListener(checkListener);

		}

	}

	@Override
	public String toString() {
		return "ItemContentViewData [" + "count=" + count + ", type=" + type + ", mSystemSettingType="
				+ systemSettingTypes + ", mAppDataType=" + appInfos + ", actionMode=" + actionMode + ", appDir="
				+ appDir + ", mPhotoList=" + photos + ", mSmsType=" + smsTypes
				+ ", mMmsType=" + mmsTypes + "]";
	}

	/**
	 * Types not listed here, such as 2 or 4, leave typeIndex unchanged, which is 0 unless it was
	 * set before. For example, type 13 gives 4 and type 5 gives 6.
	 */
	public final void computeTypeIndex() {
	    switch(type) {

	    case 0 : // contact
	        typeIndex = 0;
	        break;
	    case 1 : // sms

	        typeIndex = 1;
	        break;
	    case 3 : // call log

	        typeIndex = 2;
	        break;
	    case 13 : // launcher

	        typeIndex = 4;
	        break;

	    case 6 : // app data

	        typeIndex = 3;
	        break;
	    case 12 : // photo

	        typeIndex = 5;
	        break;
	    case 5 : // system setting

	        typeIndex = 6;
	        break;

	    default:
	    }

	}

	public static void notifyChanged(ItemContentViewData viewData) {
		viewData.sendUpdate();
	}

	public boolean isShowDivider() {
		return showDivider;
	}

	/**
	 * True for type 5 and for types 7 to 11.
	 */
	public boolean isSpecialType() {
		boolean isSpecialStatus = (type == 7) || (type == 8)
				|| (type == 9) || (type == 10) || (type == 11)
				|| (type == 5);
		return isSpecialStatus;
	}

	/**
	 * Unlike setChecked, this does not check for a null checkBox. The change fires checkListener,
	 * which posts an update.
	 */
	public void toggleCheck() {
		boolean checked = checkBox.isChecked();
		checkBox.setChecked(!checked);
	}

	public void setChecked(boolean isChecked) {
		if (checkBox != null) {
			checkBox.setChecked(isChecked);
		}
	}

	/**
	 * Detaches the listener around the change so no update message is posted, then puts
	 * checkListener back.
	 */
	public void setCheckedSilently(boolean isChecked) {
		if (checkBox != null) {
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(isChecked);
			checkBox.setOnCheckedChangeListener(checkListener);
		}

	}

	public void setCheckVisibility(int visibility) {
		if (checkBox != null) {
			checkBox.setVisibility(visibility);
		}
	}
	public void setClickable(boolean clickable) {
		if(itemView != null ) {
			itemView.setClickable(clickable);
		}
		if (selectItemLayout != null) {
			selectItemLayout.setClickable(clickable);
		}
		if (checkItemLayout != null) {
			checkItemLayout.setClickable(clickable);
		}
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public void setHandlerRef(WeakReference<Handler> handlerRef) {
		this.handlerRef = handlerRef;
	}

	public void setListener(BackupCallback listener) {
		this.listener = listener;
	}
	public void setCheckLayoutClickable(boolean clickable) {
		if (checkItemLayout != null) {
			checkItemLayout.setClickable(clickable);
		}
	}

	public void setSelectItemClickable(boolean clickable) {

		if (selectItemLayout != null) {
			selectItemLayout.setClickable(clickable);
		}
	}

	public void setSelectionType(int type) {
		this.selectionType = type;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	public void setVisibility(int visibility) {
		if (itemView != null) {
			itemView.setVisibility(visibility);
		}
	}

	/**
	 * Needs the views from initViews. Types 5, 6 and 12 set only the title and leave the count
	 * text as it was; type 13 shows a fixed description instead of the count.
	 */
	public void updateLabels() {
		switch (type) {
		case 0: {
			titleText.setText(R.string.contact);
			countText.setText(context.getString(
			        R.string.suffix_ren, String.valueOf(count)));
		}
			break;
		case 1: {
			titleText.setText(R.string.sms);
			countText.setText(context.getString(
			        R.string.suffix_order, String.valueOf(count)));

		}
			break;
		case 2: {
			titleText.setText(R.string.mms);
			countText.setText(context.getString(
			        R.string.suffix_order, String.valueOf(count)));
		}
			break;
		case 3: {
			titleText.setText(R.string.calllog);
			countText.setText(context.getString(
			        R.string.suffix_order, String.valueOf(count)));
		}
			break;
		case 4: {
			titleText.setText(R.string.calendar);
			countText.setText(context.getString(
			        R.string.suffix_count, String.valueOf(count)));
		}
			break;
		case 13: {
			titleText.setText(R.string.launcher);
			countText.setText(R.string.launcher_description);
		}
			break;
		case 5: {
			titleText.setText(R.string.system_setting);
		}
			break;
		case 6: {
			titleText.setText(R.string.app_data);
		}
			break;
		case 12: {
			titleText.setText(R.string.photo);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * actionMode 1 fills smsTypes and any other value fills mmsTypes. The chosen set is cleared
	 * first, then items.get(i) is added for each true flag, so isCheckeds must not be longer than
	 * items. For example, {true, false} stores items[0], checks the box, posts two updates (one
	 * per flag), and calls updateCheckState(1), which keeps the row clickable.
	 */
	public void applyChecked(boolean[] isCheckeds, int actionMode) {
		int unSelected = 0;
		Set<SimCardDialog.SimCountInfo> selectedItems = (actionMode == 1) ? smsTypes : mmsTypes;
		selectedItems.clear();
		for (int i = 0; i < isCheckeds.length; ++i) {
			if (isCheckeds[i]) {
				selectedItems.add(items.get(i));
				// Only ever checks the box here; unchecking happens in updateCheckState. If the
				// state changes, checkListener posts one more update.
				checkBox.setChecked(true);


			} else {
				unSelected++;
			}
			sendUpdate();
		}
		updateCheckState(unSelected);
	}

	/**
	 * Only an exact count of 2 disables the row: it unchecks the box, makes the box and check area
	 * unclickable, and shows a count of "0". Any other count makes them clickable again.
	 */
	public final void updateCheckState(int unSelected) {
		if (unSelected == 2) {
			checkBox.setChecked(false);
			checkBox.setClickable(false);
			checkItemLayout.setClickable(false);
			countText.setText(context.getResources().getString(R.string.suffix_order, "0"));
		} else {
			checkBox.setClickable(true);
			checkItemLayout.setClickable(true);
		}
	}

	public void addPhotos(List<PhotoInfo> photoList) {

		photos.addAll(photoList);

	}

	public void clearPhotos() {
		photos.clear();
	}

	/**
	 * Posts a message with what -1 and this object as obj. If the handler has been
	 * garbage-collected, nothing is sent.
	 */
	public final void sendUpdate() {
		Handler mHandler = handlerRef.get();
		if (mHandler == null) {
			return;
		}
		Message msg = mHandler.obtainMessage(-1, (Object)this);
		msg.sendToTarget();
	}


	/**
	 * With no callback set, every click is ignored, including the checkbox toggle. The checked
	 * state is read before dispatch, so the callback gets the state from before the click.
	 */
	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		int id = v.getId();
		boolean checked = checkBox.isChecked();
		// Types 5, 6, 1, 2 and 12 hand the click to the callback and do not toggle the box; every
		// other type just flips the checkbox.
		if (id == R.id.select_item_ll) {
			switch (type) {
			case 5:
				listener.onFinish();
				break;
			case 6:
				listener.onProgress(selectedIndex);
				break;
			case 1:
				listener.onEnabledChanged(checked);
				break;
			case 2:
				listener.onVisibilityChanged(checked);
				break;
			case 12:
				listener.onPhotoItemClick();
				break;
			default:
				checkBox.setChecked(!checked);
				break;

			}
		} else if (id == R.id.item_check_layout) {
			checkBox.setChecked(!checked);

		}
	}

	/**
	 * Only types 2 (mmsTypes) and 1 (smsTypes) are searched, by simId. Any other type returns
	 * false.
	 */
	public boolean containsItem(int simId) {
		switch (type) {
		case 2:
			for (SimCountInfo smsInfo : mmsTypes) {
				if (smsInfo.simId == simId) {
					return true;
				}
			}
			break;
		case 1:
			for (SimCountInfo smsInfo : smsTypes) {
				if (smsInfo.simId == simId) {
					return true;
				}
			}
			break;
		}
		return false;
	}

	public void addAppInfos(List<AppInfo> list) {
		appInfos.addAll(list);
	}

	public int getItemHeight() {
		// getDimension returns pixels as a float; the cast drops the fraction.
		return (int)context.getResources().getDimension(R.dimen.item_height);
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
