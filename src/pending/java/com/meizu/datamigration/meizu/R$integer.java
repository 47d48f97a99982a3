/*
 * Declares the int resource IDs for the app's integer resources as public static final constants,
 * using type byte 0x0a in the Android 0xPPTTEEEE layout, so none can equal an ID from the anim,
 * animator, array or bool classes. Each constant is a key, not the integer it names; the number
 * itself comes from Resources.getInteger with that key. The 111 constants take indices 0x00
 * through 0x6e with no gap.
 */
package com.meizu.datamigration.meizu;

/**
 * The class is final and holds only compile-time constants; javac inlines the values into callers,
 * so a changed ID here takes effect in other classes only after they are recompiled.
 */
public final class R$integer {

    /**
     * Worked split: 0x7f0a0000 is package 0x7f, type 0x0a (10 decimal) and entry 0, giving the int
     * 2131361792.
     */
    public static final int abc_config_activityDefaultDur = 0x7f0a0000;
    public static final int abc_config_activityShortDur = 0x7f0a0001;
    public static final int abc_max_action_buttons = 0x7f0a0002;
    public static final int action_item_detail_image_max_cache = 0x7f0a0003;
    public static final int app_bar_elevation_anim_duration = 0x7f0a0004;
    public static final int bottom_dialog_anim_duration = 0x7f0a0005;
    public static final int bottom_sheet_slide_duration = 0x7f0a0006;
    /**
     * cancel_button_image_alpha holds 0x7f0a0007, which is an ID. Using the constant directly as
     * an alpha or any other quantity would apply a number near 2.1 billion rather than the
     * configured value.
     */
    public static final int cancel_button_image_alpha = 0x7f0a0007;
    public static final int config_actionbarAnimationTime = 0x7f0a0008;
    public static final int config_activityDefaultDur = 0x7f0a0009;
    public static final int config_activityShortDur = 0x7f0a000a;
    public static final int config_appAnimTime = 0x7f0a000b;
    public static final int config_buttonFadeTime = 0x7f0a000c;
    public static final int config_editNewAnimTime = 0x7f0a000d;
    public static final int config_extra_appAnimTime = 0x7f0a000e;
    public static final int config_fragmentAlphaAnimTime = 0x7f0a000f;
    public static final int config_fragmentAnimTime = 0x7f0a0010;
    public static final int config_fragmentFadeDur = 0x7f0a0011;
    public static final int config_lockNumAnimTime = 0x7f0a0012;
    public static final int config_lockPointAnimTime = 0x7f0a0013;
    public static final int config_navAnimTime = 0x7f0a0014;
    public static final int config_taskAnimTime = 0x7f0a0015;
    public static final int config_tooltipAnimTime = 0x7f0a0016;
    public static final int config_wallpaperAnimTime = 0x7f0a0017;
    public static final int config_wallpaperCloseExitAlphaAnimTime = 0x7f0a0018;
    public static final int config_wallpaperCloseExitScaleAnimTime = 0x7f0a0019;
    /**
     * design_snackbar_text_max_lines is likewise entry 0x1a, 26 decimal, a table position that has
     * no relation to a line count.
     */
    public static final int design_snackbar_text_max_lines = 0x7f0a001a;
    public static final int design_tab_indicator_anim_duration_ms = 0x7f0a001b;
    public static final int hide_password_duration = 0x7f0a001c;
    public static final int locale_mirror_flip = 0x7f0a001d;
    public static final int m3_btn_anim_delay_ms = 0x7f0a001e;
    public static final int m3_btn_anim_duration_ms = 0x7f0a001f;
    public static final int m3_card_anim_delay_ms = 0x7f0a0020;
    public static final int m3_card_anim_duration_ms = 0x7f0a0021;
    public static final int m3_chip_anim_duration = 0x7f0a0022;
    public static final int m3_sys_motion_duration_extra_long1 = 0x7f0a0023;
    public static final int m3_sys_motion_duration_extra_long2 = 0x7f0a0024;
    public static final int m3_sys_motion_duration_extra_long3 = 0x7f0a0025;
    public static final int m3_sys_motion_duration_extra_long4 = 0x7f0a0026;
    public static final int m3_sys_motion_duration_long1 = 0x7f0a0027;
    public static final int m3_sys_motion_duration_long2 = 0x7f0a0028;
    public static final int m3_sys_motion_duration_long3 = 0x7f0a0029;
    public static final int m3_sys_motion_duration_long4 = 0x7f0a002a;
    public static final int m3_sys_motion_duration_medium1 = 0x7f0a002b;
    public static final int m3_sys_motion_duration_medium2 = 0x7f0a002c;
    public static final int m3_sys_motion_duration_medium3 = 0x7f0a002d;
    public static final int m3_sys_motion_duration_medium4 = 0x7f0a002e;
    public static final int m3_sys_motion_duration_short1 = 0x7f0a002f;
    public static final int m3_sys_motion_duration_short2 = 0x7f0a0030;
    public static final int m3_sys_motion_duration_short3 = 0x7f0a0031;
    public static final int m3_sys_motion_duration_short4 = 0x7f0a0032;
    public static final int m3_sys_motion_path = 0x7f0a0033;
    public static final int m3_sys_shape_corner_extra_large_corner_family = 0x7f0a0034;
    public static final int m3_sys_shape_corner_extra_small_corner_family = 0x7f0a0035;
    public static final int m3_sys_shape_corner_full_corner_family = 0x7f0a0036;
    public static final int m3_sys_shape_corner_large_corner_family = 0x7f0a0037;
    public static final int m3_sys_shape_corner_medium_corner_family = 0x7f0a0038;
    public static final int m3_sys_shape_corner_small_corner_family = 0x7f0a0039;
    public static final int material_motion_duration_long_1 = 0x7f0a003a;
    public static final int material_motion_duration_long_2 = 0x7f0a003b;
    public static final int material_motion_duration_medium_1 = 0x7f0a003c;
    public static final int material_motion_duration_medium_2 = 0x7f0a003d;
    public static final int material_motion_duration_short_1 = 0x7f0a003e;
    public static final int material_motion_duration_short_2 = 0x7f0a003f;
    public static final int material_motion_path = 0x7f0a0040;
    /**
     * Every count, angle and offset named in this group, from migration_data_code_count at entry
     * 0x41 to migration_summery_one_frame_duration at 0x47, is a lookup key, and its number has to
     * be read through the resource API.
     */
    public static final int migration_data_code_count = 0x7f0a0041;
    public static final int migration_main_rotate_item_dest_degreee = 0x7f0a0042;
    public static final int migration_main_rotate_item_from_degreee = 0x7f0a0043;
    public static final int migration_rocket_roate_time = 0x7f0a0044;
    public static final int migration_screen_tips_offx = 0x7f0a0045;
    public static final int migration_screen_tips_offy = 0x7f0a0046;
    public static final int migration_summery_one_frame_duration = 0x7f0a0047;
    public static final int mtrl_badge_max_character_count = 0x7f0a0048;
    public static final int mtrl_btn_anim_delay_ms = 0x7f0a0049;
    public static final int mtrl_btn_anim_duration_ms = 0x7f0a004a;
    public static final int mtrl_calendar_header_orientation = 0x7f0a004b;
    public static final int mtrl_calendar_selection_text_lines = 0x7f0a004c;
    public static final int mtrl_calendar_year_selector_span = 0x7f0a004d;
    public static final int mtrl_card_anim_delay_ms = 0x7f0a004e;
    public static final int mtrl_card_anim_duration_ms = 0x7f0a004f;
    public static final int mtrl_chip_anim_duration = 0x7f0a0050;
    /**
     * The mtrl_switch names from entry 0x51 to 0x58 each occupy their own index, so eight names
     * use eight consecutive IDs here; the durations and sizes they name must still be read with
     * getInteger.
     */
    public static final int mtrl_switch_thumb_motion_duration = 0x7f0a0051;
    public static final int mtrl_switch_thumb_post_morphing_duration = 0x7f0a0052;
    public static final int mtrl_switch_thumb_pre_morphing_duration = 0x7f0a0053;
    public static final int mtrl_switch_thumb_pressed_duration = 0x7f0a0054;
    public static final int mtrl_switch_thumb_viewport_center_coordinate = 0x7f0a0055;
    public static final int mtrl_switch_thumb_viewport_size = 0x7f0a0056;
    public static final int mtrl_switch_track_viewport_height = 0x7f0a0057;
    public static final int mtrl_switch_track_viewport_width = 0x7f0a0058;
    public static final int mtrl_tab_indicator_anim_duration_ms = 0x7f0a0059;
    /**
     * mtrl_view_gone, mtrl_view_invisible and mtrl_view_visible are resource IDs (entries 0x5a to
     * 0x5c), not the View visibility flags 8, 4 and 0. Comparing View.getVisibility() to them
     * never matches; the stored value has to be read first.
     */
    public static final int mtrl_view_gone = 0x7f0a005a;
    public static final int mtrl_view_invisible = 0x7f0a005b;
    public static final int mtrl_view_visible = 0x7f0a005c;
    public static final int mz_config_activityAnimTime = 0x7f0a005d;
    public static final int mz_config_alert_dialog_AnimTime = 0x7f0a005e;
    public static final int mz_config_appAnimTime = 0x7f0a005f;
    public static final int mz_config_app_close_exit_alpha_AnimTime = 0x7f0a0060;
    public static final int mz_config_app_close_exit_translate_AnimTime = 0x7f0a0061;
    public static final int mz_config_app_open_enter_alpha_AnimTime = 0x7f0a0062;
    public static final int mz_config_editNewAnimTime = 0x7f0a0063;
    public static final int mz_config_storageLowMemory = 0x7f0a0064;
    public static final int mz_config_taskAnimTime = 0x7f0a0065;
    public static final int mz_config_wallpaperAnimTime = 0x7f0a0066;
    public static final int mz_listview_selector_fade_duration = 0x7f0a0067;
    /**
     * mz_view_click_alpha at 0x7f0a0068 is also a key, as are the durations and limits around it.
     */
    public static final int mz_view_click_alpha = 0x7f0a0068;
    public static final int preferences_detail_pane_weight = 0x7f0a0069;
    public static final int preferences_header_pane_weight = 0x7f0a006a;
    public static final int show_password_duration = 0x7f0a006b;
    public static final int status_bar_notification_info_maxnum = 0x7f0a006c;
    public static final int text_progress_percent_size = 0x7f0a006d;
    /**
     * The last entry, 0x6e, is 110 decimal; with 111 constants and indices from 0, every index in
     * between is used here, unlike in R$anim and R$array.
     */
    public static final int text_progress_size = 0x7f0a006e;
}
