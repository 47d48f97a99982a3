/*
 * Maps animation resource names to fixed int resource IDs that code can pass around in place of
 * the raw numbers. Every field is a compile-time constant, so each class that reads one gets the
 * value copied in when it is compiled and never loads this class for it. A changed number
 * therefore reaches other classes only after they are recompiled. The values are distinct, ascend
 * in declared order from 2130771968 to 2130772017, and have three gaps.
 */
package com.ixnelia.obmevo.permissionx;

/**
 * Final and stateless: every member is static, so no behavior depends on an instance.
 */
public final class R$anim {
    /**
     * First and lowest value; the fields after it step by one through abc_tooltip_exit at
     * 2130771979.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    /**
     * Gap: the previous field is 2130771979 and this one is 2130771984, so no constant here uses
     * 2130771980 through 2130771983; a field's value can't be inferred from its position.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771984;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771985;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771986;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771987;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771988;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771989;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771990;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771991;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771992;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771993;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771994;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771995;
    public static final int design_bottom_sheet_slide_in = 2130771996;
    public static final int design_bottom_sheet_slide_out = 2130771997;
    public static final int design_snackbar_in = 2130771998;
    public static final int design_snackbar_out = 2130771999;
    /**
     * Skips 2130772000 through 2130772002 after design_snackbar_out at 2130771999, then runs by
     * one to 2130772007.
     */
    public static final int fragment_fast_out_extra_slow_in = 2130772003;
    public static final int linear_indeterminate_line1_head_interpolator = 2130772004;
    public static final int linear_indeterminate_line1_tail_interpolator = 2130772005;
    public static final int linear_indeterminate_line2_head_interpolator = 2130772006;
    public static final int linear_indeterminate_line2_tail_interpolator = 2130772007;
    /**
     * Skips only 2130772008; from here the m3_ and mtrl_ fields are consecutive up to the last
     * value, 2130772017.
     */
    public static final int m3_bottom_sheet_slide_in = 2130772009;
    public static final int m3_bottom_sheet_slide_out = 2130772010;
    public static final int m3_motion_fade_enter = 2130772011;
    public static final int m3_motion_fade_exit = 2130772012;
    public static final int m3_side_sheet_slide_in = 2130772013;
    public static final int m3_side_sheet_slide_out = 2130772014;
    public static final int mtrl_bottom_sheet_slide_in = 2130772015;
    public static final int mtrl_bottom_sheet_slide_out = 2130772016;
    public static final int mtrl_card_lowers_interpolator = 2130772017;

    /**
     * Does nothing; callers read the fields through the class, so constructing one gains nothing.
     */
    public R$anim() {
    }
}
