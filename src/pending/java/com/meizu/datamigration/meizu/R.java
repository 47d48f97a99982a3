package com.meizu.datamigration.meizu;

public final class R {

    public static final class xml {
        public static final int filepaths=2132148224;
        public static final int network_security_config=2132148226;
        public static final int policy_sdk_file_paths=2132148227;
        public static final int sms_provider=2132148228;
        public static final int updatefilepaths=2132148229;

    }

    public static final class mipmap {

        public static final int dm_header_1_1 = 2131689473;
        public static final int dm_header_1_10 = 2131689474;
        public static final int dm_header_1_11 = 2131689475;
        public static final int dm_header_1_12 = 2131689476;
        public static final int dm_header_1_13 = 2131689477;
        public static final int dm_header_1_14 = 2131689478;
        public static final int dm_header_1_15 = 2131689479;
        public static final int dm_header_1_16 = 2131689480;
        public static final int dm_header_1_17 = 2131689481;
        public static final int dm_header_1_18 = 2131689482;
        public static final int dm_header_1_19 = 2131689483;
        public static final int dm_header_1_2 = 2131689484;
        public static final int dm_header_1_20 = 2131689485;
        public static final int dm_header_1_21 = 2131689486;
        public static final int dm_header_1_22 = 2131689487;
        public static final int dm_header_1_23 = 2131689488;
        public static final int dm_header_1_24 = 2131689489;
        public static final int dm_header_1_25 = 2131689490;
        public static final int dm_header_1_26 = 2131689491;
        public static final int dm_header_1_27 = 2131689492;
        public static final int dm_header_1_28 = 2131689493;
        public static final int dm_header_1_29 = 2131689494;
        public static final int dm_header_1_3 = 2131689495;
        public static final int dm_header_1_30 = 2131689496;
        public static final int dm_header_1_31 = 2131689497;
        public static final int dm_header_1_32 = 2131689498;
        public static final int dm_header_1_33 = 2131689499;
        public static final int dm_header_1_34 = 2131689500;
        public static final int dm_header_1_35 = 2131689501;
        public static final int dm_header_1_36 = 2131689502;
        public static final int dm_header_1_37 = 2131689503;
        public static final int dm_header_1_4 = 2131689504;
        public static final int dm_header_1_5 = 2131689505;
        public static final int dm_header_1_6 = 2131689506;
        public static final int dm_header_1_7 = 2131689507;
        public static final int dm_header_1_8 = 2131689508;
        public static final int dm_header_1_9 = 2131689509;
        public static final int dm_header_2_38 = 2131689510;
        public static final int dm_header_2_39 = 2131689511;
        public static final int dm_header_2_40 = 2131689512;
        public static final int dm_header_2_41 = 2131689513;
        public static final int dm_header_2_42 = 2131689514;
        public static final int dm_header_2_43 = 2131689515;
        public static final int dm_header_2_44 = 2131689516;
        public static final int dm_header_2_45 = 2131689517;
        public static final int dm_header_2_46 = 2131689518;
        public static final int dm_header_2_47 = 2131689519;
        public static final int dm_header_2_48 = 2131689520;
        public static final int dm_header_2_49 = 2131689521;
        public static final int dm_header_2_50 = 2131689522;
        public static final int dm_header_2_51 = 2131689523;
        public static final int dm_header_2_52 = 2131689524;
        public static final int dm_header_2_53 = 2131689525;
        public static final int dm_header_2_54 = 2131689526;
        public static final int dm_header_2_55 = 2131689527;
        public static final int dm_header_2_56 = 2131689528;
        public static final int dm_header_2_57 = 2131689529;
        public static final int dm_header_2_58 = 2131689530;
        public static final int dm_header_2_59 = 2131689531;
        public static final int dm_header_2_60 = 2131689532;
        public static final int dm_header_2_61 = 2131689533;
        public static final int dm_header_2_62 = 2131689534;
        public static final int dm_header_2_63 = 2131689535;
        public static final int dm_header_2_64 = 2131689536;
        public static final int dm_header_2_65 = 2131689537;

        public static final int ic_launcher = 2131689541;
        public static final int apk_update_fail = 2131689472;
        public static final int downloadapp = 2131689538;
        public static final int img_link_guide_polestar = 2131689572;
        public static final int wait_select_anim_phone = 2131689573;
        public static final int icon_follow_menu_arrow = 2131689552;
        public static final int icon_logo_meizu = 2131689558;
    }

    public static final class menu {

        public static final int menu_palette_icon=2131623939;
        public static final int actionbar_icon=2131623936;
        public static final int menu_more_popup=2131623938;
        public static final int mzbackup_menu_delete=2131623940;
        public static final int mzbackup_menu_sure=2131623941;
    }
    public static final class plurals {
        public static final int mtrl_badge_content_description=2131755009;
        public static final int backup_select_multi_choice_title=2131755008;
    }
    public static final class transition {

        public static final int mc_search_enter_fade=2132082688;
        public static final int mc_search_enter_scale=2132082689;
        public static final int mc_search_exit_scale=2132082690;
    }
    public static final class raw {
        public static final int link_p2p_client_new=2131820548;
        public static final int link_p2p_client_new_polestar=2131820549;
        public static final int link_p2p_server_bg=2131820550;
        public static final int link_p2p_server_bg_polestar=2131820551;
        public static final int link_p2p_server_long=2131820552;
        public static final int link_p2p_server_long_polestar=2131820553;
        public static final int mc_picker_scrolled=2131820554;
    }
    public static final class interpolator {

        public static final int btn_checkbox_checked_mtrl_animation_interpolator_0 =
                2131427328;
        public static final int btn_checkbox_checked_mtrl_animation_interpolator_1 =
                2131427329;
        public static final int btn_checkbox_unchecked_mtrl_animation_interpolator_0 =
                2131427330;
        public static final int btn_checkbox_unchecked_mtrl_animation_interpolator_1 =
                2131427331;
        public static final int btn_radio_to_off_mtrl_animation_interpolator_0 =
                2131427332;
        public static final int btn_radio_to_on_mtrl_animation_interpolator_0 =
                2131427333;
        public static final int fast_out_slow_in=2131427334;
        public static final int m3_sys_motion_easing_emphasized =
                2131427335;
        public static final int m3_sys_motion_easing_emphasized_accelerate =
                2131427336;
        public static final int m3_sys_motion_easing_emphasized_decelerate =
                2131427337;
        public static final int m3_sys_motion_easing_linear =
                2131427338;
        public static final int m3_sys_motion_easing_standard =
                2131427339;
        public static final int m3_sys_motion_easing_standard_accelerate =
                2131427340;
        public static final int m3_sys_motion_easing_standard_decelerate =
                2131427341;
        public static final int mc_btn_checked_single_checked_interpolator =
                2131427342;
        public static final int mc_btn_checked_single_interpolator =
                2131427343;
        public static final int mc_btn_checked_single_uncheck_interpolator =
                2131427344;
        public static final int mc_search_enter_scale_interpolator =
                2131427345;
        public static final int mc_search_exit_scale_interpolator =
                2131427346;
        public static final int mc_search_layout_enter_translation_interpolator =
                2131427347;
        public static final int mc_search_layout_exit_translation_interpolator =
                2131427348;
        public static final int mtrl_fast_out_linear_in =
                2131427349;
        public static final int mtrl_fast_out_slow_in =
                2131427350;
        public static final int mtrl_linear = 2131427351;
        public static final int mtrl_linear_out_slow_in =
                2131427352;
        public static final int mz_activity_to_next_close_enter_alpha =
                2131427353;
        public static final int mz_activity_to_next_close_enter_translate =
                2131427354;
        public static final int mz_activity_to_next_close_exit_translate =
                2131427355;
        public static final int mz_activity_to_next_open_enter_translate =
                2131427356;
        public static final int mz_activity_to_next_open_exit_alpha =
                2131427357;
        public static final int mz_activity_to_next_open_exit_translate =
                2131427358;
        public static final int mz_dialog_alert_alpha_interpolator =
                2131427359;
        public static final int mz_dialog_alert_interpolator =
                2131427360;
        public static final int mz_dialog_alert_medium_translate_enter_interpolator =
                2131427361;
        public static final int mz_dialog_alert_medium_translate_exit_interpolator =
                2131427362;
        public static final int mz_dialog_alert_scale_exit_interpolator =
                2131427363;
        public static final int mz_dialog_alert_short_translate_enter_interpolator =
                2131427364;
        public static final int mz_dialog_alert_short_translate_exit_interpolator =
                2131427365;
        public static final int mz_dialog_alert_tall_translate_enter_interpolator =
                2131427366;
        public static final int mz_dialog_alert_tall_translate_exit_interpolator =
                2131427367;
        public static final int mz_dialog_alert_translate_enter_interpolator =
                2131427368;
        public static final int mz_dialog_alert_translate_exit_interpolator =
                2131427369;
        public static final int mz_edit_new_close_enter_alpha =
                2131427370;
        public static final int mz_edit_new_close_exit_translate =
                2131427371;
        public static final int mz_edit_new_open_enter_translate =
                2131427372;
        public static final int mz_edit_new_open_exit_alpha =
                2131427373;
        public static final int mz_extra_close_exit_translate_app =
                2131427374;
        public static final int mz_extra_open_enter_translate_app =
                2131427375;
        public static final int mz_overflow_popup_alpha_anim_interpolator =
                2131427376;
        public static final int mz_overflow_popup_enter_translate =
                2131427377;
        public static final int mz_overflow_popup_exit_translate =
                2131427378;
        public static final int mz_overflow_popup_scale_enter_anim_interpolator =
                2131427379;
        public static final int mz_overflow_popup_scale_exit_anim_interpolator =
                2131427380;
        public static final int mz_search_app_close_enter_alpha =
                2131427381;
        public static final int mz_search_app_close_enter_scale =
                2131427382;
        public static final int mz_search_app_close_exit_translate =
                2131427383;
        public static final int mz_search_app_open_enter_translate =
                2131427384;
        public static final int mz_search_app_open_exit_alpha =
                2131427385;
        public static final int mz_search_app_open_exit_scale =
                2131427386;
        public static final int mz_search_interpolator_alpha =
                2131427387;
        public static final int mz_showat_bottom_dialog_in_interpolator_ =
                2131427388;
        public static final int mz_showat_bottom_dialog_out_interpolator =
                2131427389;
        public static final int mz_snackbar_alpha_interpolator =
                2131427390;
        public static final int mz_snackbar_scale_blowup_interpolator =
                2131427391;
        public static final int mz_snackbar_scale_shrink_interpolator =
                2131427392;
        public static final int mz_support_fragment_close_enter_alpha =
                2131427393;
        public static final int mz_support_fragment_close_exit_alpha =
                2131427394;
        public static final int mz_support_fragment_close_exit_translationx =
                2131427395;
        public static final int mz_support_fragment_open_enter_alpha =
                2131427396;
        public static final int mz_support_fragment_open_enter_translationx =
                2131427397;
        public static final int mz_support_fragment_open_exit_alpha =
                2131427398;
    }
}
