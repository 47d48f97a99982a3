/*
 * Declares the int resource IDs for the app's animator resources as public static final constants,
 * in the same 0xPPTTEEEE layout as R$anim but with type byte 0x02, so no value here can equal one
 * in R$anim. The 47 constants take entry indices 0x00 through 0x2e with no gap.
 */
package com.meizu.datamigration.meizu;

/**
 * Each field is a compile-time constant that javac inlines into callers, so edits here need those
 * callers rebuilt before they see the new values.
 */
public final class R$animator {

    public static final int design_appbar_state_list_animator = 0x7f020000;
    public static final int design_fab_hide_motion_spec = 0x7f020001;
    public static final int design_fab_show_motion_spec = 0x7f020002;
    public static final int fragment_close_enter = 0x7f020003;
    public static final int fragment_close_exit = 0x7f020004;
    public static final int fragment_fade_enter = 0x7f020005;
    public static final int fragment_fade_exit = 0x7f020006;
    public static final int fragment_open_enter = 0x7f020007;
    public static final int fragment_open_exit = 0x7f020008;
    public static final int m3_appbar_state_list_animator = 0x7f020009;
    public static final int m3_btn_elevated_btn_state_list_anim = 0x7f02000a;
    public static final int m3_btn_state_list_anim = 0x7f02000b;
    public static final int m3_card_elevated_state_list_anim = 0x7f02000c;
    public static final int m3_card_state_list_anim = 0x7f02000d;
    public static final int m3_chip_state_list_anim = 0x7f02000e;
    public static final int m3_elevated_chip_state_list_anim = 0x7f02000f;
    public static final int m3_extended_fab_change_size_collapse_motion_spec = 0x7f020010;
    public static final int m3_extended_fab_change_size_expand_motion_spec = 0x7f020011;
    public static final int m3_extended_fab_hide_motion_spec = 0x7f020012;
    public static final int m3_extended_fab_show_motion_spec = 0x7f020013;
    public static final int m3_extended_fab_state_list_animator = 0x7f020014;
    /**
     * Names that differ only by a suffix still get their own IDs: mc_anim_btn_checked_alpha_in is
     * entry 0x15 and mc_anim_btn_checked_alpha_in2 is entry 0x16.
     */
    public static final int mc_anim_btn_checked_alpha_in = 0x7f020015;
    public static final int mc_anim_btn_checked_alpha_in2 = 0x7f020016;
    public static final int mc_anim_btn_checked_alpha_out = 0x7f020017;
    public static final int mc_anim_btn_checked_fade_in = 0x7f020018;
    public static final int mc_anim_btn_checked_fade_out = 0x7f020019;
    public static final int mtrl_btn_state_list_anim = 0x7f02001a;
    public static final int mtrl_btn_unelevated_state_list_anim = 0x7f02001b;
    public static final int mtrl_card_state_list_anim = 0x7f02001c;
    public static final int mtrl_chip_state_list_anim = 0x7f02001d;
    public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 0x7f02001e;
    public static final int mtrl_extended_fab_change_size_expand_motion_spec = 0x7f02001f;
    public static final int mtrl_extended_fab_hide_motion_spec = 0x7f020020;
    public static final int mtrl_extended_fab_show_motion_spec = 0x7f020021;
    public static final int mtrl_extended_fab_state_list_animator = 0x7f020022;
    public static final int mtrl_fab_hide_motion_spec = 0x7f020023;
    public static final int mtrl_fab_show_motion_spec = 0x7f020024;
    public static final int mtrl_fab_transformation_sheet_collapse_spec = 0x7f020025;
    public static final int mtrl_fab_transformation_sheet_expand_spec = 0x7f020026;
    public static final int mz_search_fragment_close_enter_alpha = 0x7f020027;
    public static final int mz_search_fragment_close_exit_alpha = 0x7f020028;
    public static final int mz_search_fragment_open_enter_alpha = 0x7f020029;
    public static final int mz_search_fragment_open_exit_alpha = 0x7f02002a;
    /**
     * nav_default_enter_anim here is 0x7f02002b, while R$anim has a constant of the same name at
     * 0x7f01005c; which class a caller names decides which resource type the ID points into.
     */
    public static final int nav_default_enter_anim = 0x7f02002b;
    public static final int nav_default_exit_anim = 0x7f02002c;
    public static final int nav_default_pop_enter_anim = 0x7f02002d;
    /**
     * The last entry, 0x2e, is 46 decimal, one less than the 47 constants because indices start at
     * 0.
     */
    public static final int nav_default_pop_exit_anim = 0x7f02002e;
}
