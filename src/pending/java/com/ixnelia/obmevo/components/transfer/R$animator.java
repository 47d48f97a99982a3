/*
 * Maps 34 names to fixed int constants, each static, final and set from a literal, read by name
 * without any instance. The values run from 2130837504 to 2130837542, a range that shares no
 * number with the anim, bool or drawable constants. Constants from different classes therefore
 * never compare equal.
 */
package com.ixnelia.obmevo.components.transfer;

public final class R$animator {
    /**
     * Like every constant in these classes, this literal is inlined into callers at compile time,
     * so a switch statement may use it directly as a case label.
     */
    public static final int design_appbar_state_list_animator = 2130837504;
    public static final int design_fab_hide_motion_spec = 2130837505;
    public static final int design_fab_show_motion_spec = 2130837506;
    public static final int fragment_close_enter = 2130837507;
    public static final int fragment_close_exit = 2130837508;
    public static final int fragment_fade_enter = 2130837509;
    public static final int fragment_fade_exit = 2130837510;
    public static final int fragment_open_enter = 2130837511;
    public static final int fragment_open_exit = 2130837512;
    public static final int m3_appbar_state_list_animator = 2130837513;
    public static final int m3_btn_elevated_btn_state_list_anim = 2130837514;
    public static final int m3_btn_state_list_anim = 2130837515;
    public static final int m3_card_elevated_state_list_anim = 2130837516;
    public static final int m3_card_state_list_anim = 2130837517;
    public static final int m3_chip_state_list_anim = 2130837518;
    public static final int m3_elevated_chip_state_list_anim = 2130837519;
    public static final int m3_extended_fab_change_size_collapse_motion_spec = 2130837520;
    public static final int m3_extended_fab_change_size_expand_motion_spec = 2130837521;
    public static final int m3_extended_fab_hide_motion_spec = 2130837522;
    public static final int m3_extended_fab_show_motion_spec = 2130837523;
    public static final int m3_extended_fab_state_list_animator = 2130837524;
    /**
     * The sequence steps from 2130837524 to 2130837530 here, leaving five numbers unused. Every
     * other line is exactly one more than the line before it.
     */
    public static final int mtrl_btn_state_list_anim = 2130837530;
    public static final int mtrl_btn_unelevated_state_list_anim = 2130837531;
    public static final int mtrl_card_state_list_anim = 2130837532;
    public static final int mtrl_chip_state_list_anim = 2130837533;
    public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 2130837534;
    public static final int mtrl_extended_fab_change_size_expand_motion_spec = 2130837535;
    public static final int mtrl_extended_fab_hide_motion_spec = 2130837536;
    public static final int mtrl_extended_fab_show_motion_spec = 2130837537;
    public static final int mtrl_extended_fab_state_list_animator = 2130837538;
    public static final int mtrl_fab_hide_motion_spec = 2130837539;
    public static final int mtrl_fab_show_motion_spec = 2130837540;
    public static final int mtrl_fab_transformation_sheet_collapse_spec = 2130837541;
    public static final int mtrl_fab_transformation_sheet_expand_spec = 2130837542;

    /**
     * Sets nothing; all the data lives in static fields fixed when the class is compiled.
     */
    public R$animator() {
    }
}
