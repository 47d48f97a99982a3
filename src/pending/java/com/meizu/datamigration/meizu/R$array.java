/*
 * Declares the int resource IDs for the app's array resources, with type byte 0x03 in the
 * 0xPPTTEEEE layout; each value is a key for looking up an array through Android's resource APIs,
 * not the array itself.
 */
package com.meizu.datamigration.meizu;

public final class R$array {

    public static final int ACTION_MODE = 0x7f030000;
    public static final int DATE_FORMAT_TITLE = 0x7f030001;
    public static final int DAYS_OF_WEEK = 0x7f030002;
    /**
     * Indices jump from 0x0002 to 0x0004 here, giving backup_success the ID 0x7f030004. The 23
     * constants therefore span 24 indices, and no ID can be derived by counting positions in the
     * list.
     */
    public static final int backup_success = 0x7f030004;
    public static final int item_system_setting = 0x7f030005;
    public static final int mc_colorful_round = 0x7f030006;
    public static final int mc_custom_time_picker_lunar_day = 0x7f030007;
    public static final int mc_custom_time_picker_lunar_month = 0x7f030008;
    public static final int mc_custom_weekday = 0x7f030009;
    public static final int mc_pullline_move_end = 0x7f03000a;
    public static final int mc_pullline_move_start = 0x7f03000b;
    public static final int mc_rating_bar_black_bg_colors = 0x7f03000c;
    public static final int mc_rating_bar_default_colors = 0x7f03000d;
    public static final int mc_rating_bar_white_bg_colors = 0x7f03000e;
    public static final int migration_fast_scroller_colors = 0x7f03000f;
    public static final int migration_transfer_tips = 0x7f030010;
    public static final int mz_app_to_next_open_enter_translate_y = 0x7f030011;
    public static final int mz_colorful_round = 0x7f030012;
    public static final int sd_select_item = 0x7f030013;
    public static final int values_close_exit_translate_app = 0x7f030014;
    public static final int values_extra_close_exit_translate_app = 0x7f030015;
    public static final int values_extra_open_enter_translate_app = 0x7f030016;
    public static final int values_open_enter_translate_app = 0x7f030017;
}
