/*
 * Lets the user pick which system-setting ids to include, from a list passed in by the starting
 * intent, and returns the picked ids as an activity result. initContent reads the offered ids and
 * the pre-selected ids. initRecyclerView binds them to a multi-choice MzRecyclerView and checks
 * the pre-selected rows. SettingAdapter maps each id to a title and an optional icon, while
 * MultiChoiceListener keeps the action-mode title and select-all counter in step with the checked
 * rows. Confirming copies the checked rows into checkedSettings, turns them into a list and
 * returns it under "system_setting_item" with RESULT_OK; closing the action mode finishes the
 * activity without that step.
 */
package com.meizu.datamigration.backup.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import backup.app.BaseBackupActivity;

import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.SystemUtils;
import com.meizu.datamigration.backup.utils.UsageStatsUtils;
import com.meizu.datamigration.meizu.R;

import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.TwoStateTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SystemSettingAct extends BaseBackupActivity {

    private static final String TAG = "SystemSettingAct";
    /**
     * Built from settingList, so adapter position i shows settingList.get(i); syncCheckedItems and
     * the pre-check loop depend on that shared order.
     */
    public SettingAdapter settingAdapter;
    public MzRecyclerView recyclerView;
    /**
     * Ids handed back on confirm; it starts as the pre-selected ids from the intent and is
     * replaced by setSelectedItems.
     */
    public ArrayList<Integer> selectedItems = new ArrayList<>();
    /**
     * Ids of the rows checked at the last sync; only syncCheckedItems writes it, and it stays
     * empty until the first confirm.
     */
    public Set<Integer> checkedSettings = new HashSet<>();
    public MultiChoiceView multiChoiceView;
    /**
     * Setting ids in display order, as received under "system_setting"; row position i in the list
     * shows settingList.get(i).
     */
    public ArrayList<Integer> settingList = new ArrayList<>();
    /**
     * Filled from the same "system_setting_select" extra as selectedItems; initRecyclerView uses
     * its size as the loop bound while reading ids from selectedItems.
     */
    public ArrayList<Integer> initialSelection = new ArrayList<>();
    public TwoStateTextView selectAllView;

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        flyme.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // The action bar shows neither a title nor an up arrow; the multi-choice header set in
        // onCreateActionMode carries the title instead.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("");
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        Logger2.log(TAG, ">>>>>>>initView ");
        setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        Intent intent = getIntent();
        settingList = intent.getIntegerArrayListExtra("system_setting");
        Logger2.log(TAG, ">>>>>>get settingList = " + settingList);
        initialSelection = intent.getIntegerArrayListExtra("system_setting_select");
        selectedItems = intent.getIntegerArrayListExtra("system_setting_select");
        Logger2.log(TAG, ">>>>>>get result settingList = " + initialSelection);

        // initRecyclerView must run after setContentView, since it looks up R.id.list in this
        // layout.
        setContentView(R.layout.mzbackup_system_setting_list);
        initRecyclerView();
    }

    /**
     * Walks every adapter position and adds the id at that position to checkedSettings if the row
     * is checked, otherwise removes it, so afterwards the set holds exactly the ids checked now.
     * Example: rows [7, 9, 10] with positions 0 and 2 checked leave the set as {7, 10}, whatever
     * it held before.
     */
    public final void syncCheckedItems() {
        for (int i = 0; i < settingAdapter.getItemCount(); i++) {
            int settingId = settingList.get(i);
            if (recyclerView.isItemChecked(i)) {
                Logger2.log(TAG, ">>>>>>>>>add " + settingId);
                checkedSettings.add(settingId);
            } else {
                Logger2.log(TAG, ">>>>>>>>>remove " + settingId);
                checkedSettings.remove(settingId);
            }
        }
    }

    public final void initRecyclerView() {
        settingAdapter = new SettingAdapter(settingList);
        recyclerView = findViewById(R.id.list);

        NpaLinearLayout npaLinearLayout = new NpaLinearLayout(this);
        recyclerView.setLayoutManager(npaLinearLayout);
        recyclerView.setAdapter(settingAdapter);
        recyclerView.setChoiceMode(5);
        // The listener receives the action-mode callbacks and each check-state change of a row.
        recyclerView.setMultiChoiceModeListener(new MultiChoiceListener());
        recyclerView.setEnableDragSelection(true);

        // Checks the row of each pre-selected id by looking up its position in settingList; for
        // example, pre-selected [10] over settingList [7, 9, 10] checks position 2.
        for (int i = 0; i < initialSelection.size(); i++) {
            recyclerView.setItemChecked(settingList.indexOf(selectedItems.get(i)), true);
        }
    }

    /**
     * Copies the set into a new list in the set's iteration order; for a HashSet this need not
     * match the display order, and an empty set gives an empty list.
     */
    public final ArrayList<Integer> convertToList(Set<Integer> selectedItems) {
        ArrayList<Integer> selectedList = new ArrayList<>();
        for (Integer item : selectedItems) {
            selectedList.add(item);
        }
        return selectedList;
    }

    /**
     * Replaces selectedItems with a new list built from the given set, so later changes to the set
     * do not alter it.
     */
    public void setSelectedItems(Set<Integer> selectedItems) {
        this.selectedItems = convertToList(selectedItems);
    }

    /**
     * Adapter over a fixed array of setting ids; a row's stable id is its setting id, and its
     * title and icon are chosen from that id.
     */
    public class SettingAdapter extends MzRecyclerView.Adapter<SettingAdapter.SettingViewHolder> {
        public Integer[] items = null;

        public SettingAdapter(ArrayList<Integer> systemSettingSelect) {
            initItems(systemSettingSelect);
        }

        /**
         * Copies the ids into the array in the same order, so items[i] equals the list's i-th id;
         * the array is sized once here and not refreshed afterward.
         */
        public final void initItems(ArrayList<Integer> systemSettingSelect) {
            Logger2.log(TAG, "initListItem systemSettingSelect " + systemSettingSelect);
            items = new Integer[systemSettingSelect.size()];
            for (int i = 0; i < systemSettingSelect.size(); i++) {
                int settingId = systemSettingSelect.get(i);
                items[i] = settingId;
            }
        }

        @Override
        public long getItemId(int position) {
            // Returns the setting id itself, widened to long, rather than the position.
            return items[position];
        }

        @Override
        public int getItemCount() {
            Logger2.log(TAG, "getItemCount " + items.length);
            return items.length;
        }

        public class SettingViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public ImageView iconView;

            public SettingViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates without attaching to parent, since the RecyclerView attaches the row; title
            // and icon views are found once here so binding does not search again.
            View view = LayoutInflater.from(SystemSettingAct.this).
                    inflate(R.layout.mzbackup_system_setting_list_item, parent, false);
            SettingViewHolder settingViewHolder = new SettingViewHolder(view);
            settingViewHolder.titleView = view.findViewById(R.id.item_setting_name);
            settingViewHolder.iconView = view.findViewById(R.id.item_setting_icon);
            Logger2.log(TAG, "view " + view);
            return settingViewHolder;
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            // Runs the MzRecyclerView adapter's own bind before filling in the row's title and
            // icon.
            super.onBindViewHolder(holder, position);
            Logger2.log(TAG, "onBindViewHolder " + holder + " " + position);
            if (holder != null) {
                int settingId = items[position];
                holder.titleView.setText(getTitle(settingId));
                holder.iconView.setImageDrawable(getIcon(settingId));
            }
        }

        /**
         * Only ids 7 and 10 have an icon; any other id returns null, which clears the row's image.
         */
        public final Drawable getIcon(int settingId) {
            Drawable drawable = null;
            switch (settingId) {
                case 7:
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.mz_wifi_icon, null);
                    break;
                case 10:
                    drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.mz_clock_icon, null);
                    break;
                default:
                    break;
            }
            return drawable;
        }

        /**
         * Ids 7 to 11 map to entries 0 to 4 of R.array.item_system_setting, that is entry id minus
         * 7; id 9, for example, gives entry 2, and any other id keeps the literal "unknow".
         */
        public final String getTitle(int settingId) {
            String title = "unknow";
            switch (settingId) {
                case 7:
                    title = getResources().getStringArray(R.array.item_system_setting)[0];
                    break;
                case 8:
                    title = getResources().getStringArray(R.array.item_system_setting)[1];
                    break;
                case 9:
                    title = getResources().getStringArray(R.array.item_system_setting)[2];
                    break;
                case 10:
                    title = getResources().getStringArray(R.array.item_system_setting)[3];
                    break;
                case 11:
                    title = getResources().getStringArray(R.array.item_system_setting)[4];
                    break;
                default:
                    break;
            }
            return title;
        }
    }

    /**
     * Drives the checked-row action mode: builds its custom header, updates the title and counter
     * as rows change, and handles confirm, select-all and close.
     */
    public class MultiChoiceListener implements MzRecyclerView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Builds a fresh header on each action-mode start; multiChoiceView and selectAllView
            // are outer fields so updateTitle and onSelectAllClicked can reach them.
            multiChoiceView = new MultiChoiceView(SystemSettingAct.this);
            multiChoiceView.setTitle(getResources().getString(R.string.select_system_setting));

            selectAllView = (TwoStateTextView) multiChoiceView.getSelectAllView();
            TextView closeItemView = (TextView) multiChoiceView.getCloseItemView();

            selectAllView.setTextColor(getResources().getColor(R.color.mz_theme_color_blue));
            SystemUtils.tintTextView(selectAllView);
            closeItemView.setTextColor(getResources().getColor(R.color.mz_theme_color_blue));
            SystemUtils.tintTextView(closeItemView);

            // The select-all control gets the total row count so it can compare it with the
            // selected count.
            selectAllView.setTotalCount(settingAdapter.getItemCount());

            // Closing only finishes the action mode; onDestroyActionMode then finishes the
            // activity.
            multiChoiceView.setOnCloseItemClickListener(v -> closeActionMode(mode, v));
            multiChoiceView.setOnSelectAllItemClickListener(this::onSelectAllClicked);
            mode.setCustomView(multiChoiceView);
            // The confirm item lives in the action-mode menu, so onActionItemClicked is where
            // confirm is handled.
            getMenuInflater().inflate(R.menu.mzbackup_menu_sure, menu);
            // Sets the title at once, so a mode started with pre-checked rows shows their count.
            updateTitle();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Order matters: syncCheckedItems must refresh checkedSettings from the current checks
            // before setSelectedItems copies it, otherwise the result would carry stale or empty
            // ids.
            if (item.getItemId() == R.id.menu_sure) {
                Intent intent = new Intent();

                syncCheckedItems();
                setSelectedItems(checkedSettings);
                Logger2.log(TAG, ">>>>>>>>>>Intent-mSelectSystemSettingItem = " + selectedItems);
                intent.putIntegerArrayListExtra("system_setting_item", selectedItems);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        /**
         * Runs however the mode ends, including the close item, so leaving action mode also leaves
         * the screen; without a confirm, the activity ends without the setResult call made in
         * onActionItemClicked.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            finish();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            Logger2.log(TAG, ">>>>>>>>>listView-postion =  " + position);

            updateTitle();
        }

        public final void updateTitle() {
            // With no rows checked the plain prompt is shown; otherwise the plural string gets the
            // count both as quantity and as format argument, e.g. 3 checked rows pick the plural
            // form for 3 and fill in "3".
            int checkedCount = recyclerView.getCheckedItemCount();

            String title;
            if (checkedCount == 0) {
                title = getResources().getString(R.string.select_system_setting);
            } else {
                title = getResources().getQuantityString(R.plurals.backup_select_multi_choice_title,
                        checkedCount, checkedCount);
            }
            multiChoiceView.setTitle(title);
            selectAllView.setSelectedCount(checkedCount);
        }

        private void onSelectAllClicked(View view) {
            String title;
            // Toggles: when every row is checked it unchecks all, otherwise it checks all; for
            // example, 2 of 5 checked becomes 5 of 5, and a second tap returns to 0 with the plain
            // prompt.
            if (settingAdapter.getItemCount() == recyclerView.getCheckedItemCount()) {

                recyclerView.unCheckedAll();
                title = getResources().getString(R.string.select_system_setting);
            } else {
                recyclerView.checkedAll();
                title = getResources().getQuantityString(R.plurals.backup_select_multi_choice_title,
                        recyclerView.getCheckedItemCount(),
                        recyclerView.getCheckedItemCount());
            }
            multiChoiceView.setTitle(title);
            selectAllView.setSelectedCount(recyclerView.getCheckedItemCount());
        }

        public void closeActionMode(ActionMode mode, View view) {
            mode.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The activity's options menu reuses the confirm menu; onOptionsItemSelected handles only
        // home itself.
        getMenuInflater().inflate(R.menu.mzbackup_menu_sure, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without setting a result; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop report this page to the usage statistics helper, pairing each start with
        // a stop.
        UsageStatsUtils.onPageStart(UsageStatsUtils.PAGE_SYSTEM_SETTING);
    }

    @Override
    public void onStop() {
        super.onStop();
        UsageStatsUtils.onPageStop(UsageStatsUtils.PAGE_SYSTEM_SETTING);
    }
}
