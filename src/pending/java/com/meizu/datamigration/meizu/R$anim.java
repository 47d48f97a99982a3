/*
 * Declares the int resource IDs for the app's anim resources as public static final constants, one
 * per resource, for code that passes an ID to Android APIs that load resources. Each value follows
 * the Android 0xPPTTEEEE layout. The top byte 0x7f is the app package, the next byte 0x01 is the
 * resource type shared by every constant here, and the low 16 bits are the entry index. There are
 * no methods and no mutable state, so no call order applies.
 */
package com.meizu.datamigration.meizu;

/**
 * The class is final and holds only compile-time constants, so javac copies each value into every
 * class that reads it; a changed value here reaches those callers only after they are recompiled
 * too.
 */
public final class R$anim {

    /**
     * Worked split of the layout: 0x7f010000 has package 0x7f, type 0x01 and entry 0. As an int it
     * is 2130771968, positive because the top bit is clear, so no ID here can equal 0, which
     * Android uses as its null resource ID.
     */
    public static final int abc_fade_in = 0x7f010000;
    public static final int abc_fade_out = 0x7f010001;
    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
    public static final int abc_popup_enter = 0x7f010003;
    public static final int abc_popup_exit = 0x7f010004;
    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
    public static final int abc_slide_in_bottom = 0x7f010006;
    public static final int abc_slide_in_top = 0x7f010007;
    public static final int abc_slide_out_bottom = 0x7f010008;
    public static final int abc_slide_out_top = 0x7f010009;
    public static final int abc_tooltip_enter = 0x7f01000a;
    public static final int abc_tooltip_exit = 0x7f01000b;
    public static final int app_install_activity_slide_in_from_bottom = 0x7f01000c;
    public static final int app_install_activity_slide_out_from_bottom = 0x7f01000d;
    /**
     * Each constant is a distinct number within this class, so a switch or == on a received ID
     * matches at most one name; for example bot_in is entry 0x0e and bot_out is entry 0x0f.
     */
    public static final int bot_in = 0x7f01000e;
    public static final int bot_out = 0x7f01000f;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010010;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010011;
    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010012;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010013;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010014;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010015;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010016;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010017;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010018;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010019;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001a;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001b;
    public static final int design_bottom_sheet_slide_in = 0x7f01001c;
    public static final int design_bottom_sheet_slide_out = 0x7f01001d;
    public static final int design_snackbar_in = 0x7f01001e;
    public static final int design_snackbar_out = 0x7f01001f;
    /**
     * The value is only a lookup key: empty_tip_anim resolves to entry 0x20, which is 32 decimal,
     * and that number says nothing about the resource's content.
     */
    public static final int empty_tip_anim = 0x7f010020;
    public static final int fade_in = 0x7f010021;
    public static final int fade_out = 0x7f010022;
    public static final int fragment_fast_out_extra_slow_in = 0x7f010023;
    public static final int linear_indeterminate_line1_head_interpolator = 0x7f010024;
    public static final int linear_indeterminate_line1_tail_interpolator = 0x7f010025;
    public static final int linear_indeterminate_line2_head_interpolator = 0x7f010026;
    public static final int linear_indeterminate_line2_tail_interpolator = 0x7f010027;
    public static final int loading_anim = 0x7f010028;
    public static final int m3_bottom_sheet_slide_in = 0x7f010029;
    public static final int m3_bottom_sheet_slide_out = 0x7f01002a;
    public static final int m3_motion_fade_enter = 0x7f01002b;
    public static final int m3_motion_fade_exit = 0x7f01002c;
    public static final int m3_side_sheet_slide_in = 0x7f01002d;
    public static final int m3_side_sheet_slide_out = 0x7f01002e;
    public static final int mtrl_bottom_sheet_slide_in = 0x7f01002f;
    public static final int mtrl_bottom_sheet_slide_out = 0x7f010030;
    public static final int mtrl_card_lowers_interpolator = 0x7f010031;
    public static final int mz_activity_extra_to_next_close_enter = 0x7f010032;
    public static final int mz_activity_extra_to_next_close_exit = 0x7f010033;
    public static final int mz_activity_extra_to_next_open_enter = 0x7f010034;
    public static final int mz_activity_extra_to_next_open_exit = 0x7f010035;
    public static final int mz_activity_search_exit = 0x7f010036;
    public static final int mz_activity_to_next_close_enter = 0x7f010037;
    public static final int mz_activity_to_next_close_exit = 0x7f010038;
    public static final int mz_activity_to_next_open_enter = 0x7f010039;
    public static final int mz_activity_to_next_open_exit = 0x7f01003a;
    public static final int mz_dialog_alert_anim_enter = 0x7f01003b;
    public static final int mz_dialog_alert_anim_exit = 0x7f01003c;
    public static final int mz_dialog_alert_anim_medium_height_enter = 0x7f01003d;
    public static final int mz_dialog_alert_anim_medium_height_exit = 0x7f01003e;
    public static final int mz_dialog_alert_anim_over_exit = 0x7f01003f;
    public static final int mz_dialog_alert_anim_tall_height_enter = 0x7f010040;
    public static final int mz_dialog_alert_anim_tall_height_exit = 0x7f010041;
    public static final int mz_dialog_alert_anim_translate_enter = 0x7f010042;
    public static final int mz_dialog_alert_anim_translate_exit = 0x7f010043;
    public static final int mz_edit_new_close_enter = 0x7f010044;
    public static final int mz_edit_new_close_exit = 0x7f010045;
    public static final int mz_edit_new_open_enter = 0x7f010046;
    public static final int mz_edit_new_open_exit = 0x7f010047;
    public static final int mz_overflow_popup_enter = 0x7f010048;
    public static final int mz_overflow_popup_enter_split = 0x7f010049;
    public static final int mz_overflow_popup_exit = 0x7f01004a;
    public static final int mz_overflow_popup_exit_split = 0x7f01004b;
    public static final int mz_search_activity_close_enter_alpha = 0x7f01004c;
    public static final int mz_search_activity_close_exit_alpha = 0x7f01004d;
    public static final int mz_search_activity_open_enter_alpha = 0x7f01004e;
    public static final int mz_search_activity_open_exit_alpha = 0x7f01004f;
    public static final int mz_search_app_close_enter = 0x7f010050;
    public static final int mz_search_app_close_exit = 0x7f010051;
    public static final int mz_search_app_open_enter = 0x7f010052;
    public static final int mz_search_app_open_exit = 0x7f010053;
    public static final int mz_slide_in_from_bottom = 0x7f010054;
    public static final int mz_slide_out_from_bottom = 0x7f010055;
    public static final int mz_snackbar_enter_anim = 0x7f010056;
    public static final int mz_snackbar_exit_anim = 0x7f010057;
    public static final int mz_support_fragment_close_enter = 0x7f010058;
    public static final int mz_support_fragment_close_exit = 0x7f010059;
    public static final int mz_support_fragment_open_enter = 0x7f01005a;
    public static final int mz_support_fragment_open_exit = 0x7f01005b;
    /**
     * The same name exists in R$animator as 0x7f02002b, while here it is 0x7f01005c. Only the type
     * byte (0x01 versus 0x02) and the entry index tell them apart, so the two IDs are not
     * interchangeable.
     */
    public static final int nav_default_enter_anim = 0x7f01005c;
    public static final int nav_default_exit_anim = 0x7f01005d;
    public static final int nav_default_pop_enter_anim = 0x7f01005e;
    public static final int nav_default_pop_exit_anim = 0x7f01005f;
    public static final int no_animation = 0x7f010060;
    public static final int policy_activity_to_next_close_enter = 0x7f010061;
    public static final int policy_activity_to_next_close_exit = 0x7f010062;
    public static final int policy_activity_to_next_open_enter = 0x7f010063;
    public static final int policy_activity_to_next_open_exit = 0x7f010064;
    /**
     * Indices jump from 0x64 on the line above to 0x67 here, so the IDs are not consecutive; code
     * must not step from one ID to the next by adding 1 or compute an ID from a position in this
     * list.
     */
    public static final int receiver_activity_exit = 0x7f010067;
    public static final int sender_activity_exit = 0x7f010068;
    public static final int wallpaper_intra_close_enter = 0x7f010069;
    public static final int wallpaper_intra_close_exit = 0x7f01006a;
    public static final int wallpaper_intra_open_enter = 0x7f01006b;
    /**
     * The highest entry is 0x6c, 108 decimal, while the class has 107 constants, which matches the
     * two-index jump before receiver_activity_exit; an entry index can go up to 0xffff before it
     * would spill into the type byte.
     */
    public static final int wallpaper_intra_open_exit = 0x7f01006c;
}
