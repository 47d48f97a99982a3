/*
 * Maps each interpolator resource name to a fixed int through public static final fields, with no
 * methods or mutable state and so no call order. Every initializer is a constant expression, so
 * Java compiles each value into any class that reads it, and a changed value reaches only
 * recompiled callers. The 71 values are all distinct and fill 2131427328 through 2131427398 with
 * no gap.
 */
package com.meizu.datamigration;

/**
 * Declares the interpolator resources that this package uses.
 */
public final class R$interpolator {


	/**
	 * Declared first but valued 2131427334: values follow the ASCII order of the names rather than
	 * declaration order, so this one sits between btn_radio_to_on_mtrl_animation_interpolator_0
	 * (2131427333) and m3_sys_motion_easing_emphasized (2131427335).
	 */
	public static final int fast_out_slow_in = 2131427334;

	/**
	 * Lowest value in the class; the four checkbox and two radio constants rise by one each,
	 * 2131427328 to 2131427333.
	 */
	public static final int btn_checkbox_checked_mtrl_animation_interpolator_0 = 2131427328;
	public static final int btn_checkbox_checked_mtrl_animation_interpolator_1 = 2131427329;
	public static final int btn_checkbox_unchecked_mtrl_animation_interpolator_0 = 2131427330;
	public static final int btn_checkbox_unchecked_mtrl_animation_interpolator_1 = 2131427331;
	public static final int btn_radio_to_off_mtrl_animation_interpolator_0 = 2131427332;
	public static final int btn_radio_to_on_mtrl_animation_interpolator_0 = 2131427333;
	/**
	 * The seven m3_sys_motion_easing values take 2131427335 to 2131427341 in name order, so
	 * standard, declared next, is 2131427339 because the two emphasized_ names and linear sort
	 * between them.
	 */
	public static final int m3_sys_motion_easing_emphasized = 2131427335;
	public static final int m3_sys_motion_easing_standard = 2131427339;
	/**
	 * These two take 2131427349 and 2131427350, after the seven mc_ values (2131427342 to
	 * 2131427348) that are declared below them.
	 */
	public static final int mtrl_fast_out_linear_in = 2131427349;
	public static final int mtrl_fast_out_slow_in = 2131427350;
	public static final int m3_sys_motion_easing_linear = 2131427338;
	public static final int m3_sys_motion_easing_emphasized_accelerate = 2131427336;
	public static final int m3_sys_motion_easing_emphasized_decelerate = 2131427337;
	public static final int m3_sys_motion_easing_standard_accelerate = 2131427340;
	public static final int m3_sys_motion_easing_standard_decelerate = 2131427341;
	public static final int mc_btn_checked_single_checked_interpolator = 2131427342;
	public static final int mc_btn_checked_single_interpolator = 2131427343;
	public static final int mc_btn_checked_single_uncheck_interpolator = 2131427344;
	public static final int mc_search_enter_scale_interpolator = 2131427345;
	public static final int mc_search_exit_scale_interpolator = 2131427346;
	public static final int mc_search_layout_enter_translation_interpolator = 2131427347;
	public static final int mc_search_layout_exit_translation_interpolator = 2131427348;
	public static final int mtrl_linear = 2131427351;
	public static final int mtrl_linear_out_slow_in = 2131427352;

	public static final int mz_activity_to_next_close_enter_alpha = 2131427353;
	public static final int mz_activity_to_next_close_enter_translate = 2131427354;
	public static final int mz_activity_to_next_close_exit_translate = 2131427355;
	public static final int mz_activity_to_next_open_enter_translate = 2131427356;
	public static final int mz_activity_to_next_open_exit_alpha = 2131427357;
	public static final int mz_activity_to_next_open_exit_translate = 2131427358;

	/**
	 * Declared before mz_dialog_alert_alpha_interpolator yet one higher, 2131427360 against
	 * 2131427359, since alert_a sorts before alert_i; the group runs on to 2131427369.
	 */
	public static final int mz_dialog_alert_interpolator = 2131427360;
	public static final int mz_dialog_alert_alpha_interpolator = 2131427359;
	public static final int mz_dialog_alert_medium_translate_enter_interpolator = 2131427361;
	public static final int mz_dialog_alert_medium_translate_exit_interpolator = 2131427362;
	public static final int mz_dialog_alert_scale_exit_interpolator = 2131427363;
	public static final int mz_dialog_alert_short_translate_enter_interpolator = 2131427364;
	public static final int mz_dialog_alert_short_translate_exit_interpolator = 2131427365;
	public static final int mz_dialog_alert_tall_translate_enter_interpolator = 2131427366;
	public static final int mz_dialog_alert_tall_translate_exit_interpolator = 2131427367;
	public static final int mz_dialog_alert_translate_enter_interpolator = 2131427368;
	public static final int mz_dialog_alert_translate_exit_interpolator = 2131427369;

	public static final int mz_edit_new_close_enter_alpha = 2131427370;
	public static final int mz_edit_new_close_exit_translate = 2131427371;
	public static final int mz_edit_new_open_enter_translate = 2131427372;
	public static final int mz_edit_new_open_exit_alpha = 2131427373;

	public static final int mz_extra_close_exit_translate_app = 2131427374;
	public static final int mz_extra_open_enter_translate_app = 2131427375;

	public static final int mz_overflow_popup_alpha_anim_interpolator = 2131427376;
	public static final int mz_overflow_popup_enter_translate = 2131427377;
	public static final int mz_overflow_popup_exit_translate = 2131427378;
	public static final int mz_overflow_popup_scale_enter_anim_interpolator = 2131427379;
	public static final int mz_overflow_popup_scale_exit_anim_interpolator = 2131427380;

	public static final int mz_search_app_close_enter_alpha = 2131427381;
	public static final int mz_search_app_close_enter_scale = 2131427382;
	public static final int mz_search_app_close_exit_translate = 2131427383;
	public static final int mz_search_app_open_enter_translate = 2131427384;
	public static final int mz_search_app_open_exit_alpha = 2131427385;
	public static final int mz_search_app_open_exit_scale = 2131427386;
	public static final int mz_search_interpolator_alpha = 2131427387;
	/**
	 * The field name ends in an underscore, so every reference must spell it that way; 2131427388
	 * falls between mz_search_interpolator_alpha and the out variant below.
	 */
	public static final int mz_showat_bottom_dialog_in_interpolator_= 2131427388;
	public static final int mz_showat_bottom_dialog_out_interpolator = 2131427389;

	public static final int mz_snackbar_alpha_interpolator = 2131427390;
	/**
	 * Declared before blowup but holds 2131427392 against blowup's 2131427391, again following
	 * name order.
	 */
	public static final int mz_snackbar_scale_shrink_interpolator = 2131427392;
	public static final int mz_snackbar_scale_blowup_interpolator = 2131427391;

	public static final int mz_support_fragment_close_enter_alpha = 2131427393;
	public static final int mz_support_fragment_close_exit_alpha = 2131427394;
	public static final int mz_support_fragment_close_exit_translationx = 2131427395;
	public static final int mz_support_fragment_open_enter_alpha = 2131427396;
	public static final int mz_support_fragment_open_enter_translationx = 2131427397;
	/**
	 * Highest value here, 2131427398, ending the support-fragment run that starts at 2131427393.
	 */
	public static final int mz_support_fragment_open_exit_alpha = 2131427398;
}
