/*
 * Holds a table of drawable identifiers as static int fields and computes nothing; other code only
 * reads these numbers. Fields declared with a literal are constant variables, so their numbers are
 * copied into each class that uses them when that class is compiled. The blank finals get their
 * values from the static block at the end instead, so they are read from this class at run time.
 * Every value has the high half 0x7f08. The low half rises as the names sort in character-code
 * order.
 */
package com.meizu.datamigration.meizu;

/**
 * Drawable resources
 */
public final class R$drawable {
  /**
   * The lowest identifier in the class. 0x7f is the top byte, 0x08 the next byte, and 0x0039 (57)
   * the low half that separates one field from another. The full value is 2,131,230,777, which is
   * positive because 0x7f is below 0x80. If this literal changes, every class that uses it must be
   * recompiled, or it keeps the old number it copied.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080039;

  /**
   * Index 0x3a, or 58. It is one above abc_ab_share_pack_mtrl_alpha because no other name sorts
   * between the two.
   */
  public static final int abc_action_bar_item_background_material = 0x7f08003a;

  public static final int abc_btn_borderless_material = 0x7f08003b;

  /**
   * Index 0x3c (60). It comes just before abc_btn_check_material_anim (0x3d) because a name sorts
   * ahead of any longer name it is a prefix of.
   */
  public static final int abc_btn_check_material = 0x7f08003c;

  public static final int abc_btn_check_material_anim = 0x7f08003d;

  /**
   * The suffixes _000 and _015 are zero-padded to the same width, so character order matches
   * numeric order here: 000 gets 0x3e and 015 gets 0x3f.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08003e;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08003f;

  public static final int abc_btn_colored_material = 0x7f080040;

  public static final int abc_btn_default_mtrl_shape = 0x7f080041;

  public static final int abc_btn_radio_material = 0x7f080042;

  public static final int abc_btn_radio_material_anim = 0x7f080043;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080044;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080045;

  /**
   * Five-digit suffixes 00001 and 00012 give indices 0x46 (70) and 0x47 (71). The padding keeps
   * them in numeric order as well.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080046;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080047;

  public static final int abc_cab_background_internal_bg = 0x7f080048;

  public static final int abc_cab_background_top_material = 0x7f080049;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f08004a;

  public static final int abc_control_background_material = 0x7f08004b;

  public static final int abc_dialog_material_background = 0x7f08004c;

  public static final int abc_edit_text_material = 0x7f08004d;

  public static final int abc_ic_ab_back_material = 0x7f08004e;

  /**
   * Index 0x4f, or 79. The digits in "24dp" take part in sorting like any other character.
   */
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08004f;

  public static final int abc_ic_clear_material = 0x7f080050;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080051;

  public static final int abc_ic_go_search_api_material = 0x7f080052;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080053;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080054;

  public static final int abc_ic_menu_overflow_material = 0x7f080055;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080056;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080057;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080058;

  public static final int abc_ic_search_api_material = 0x7f080059;

  public static final int abc_ic_voice_search_api_material = 0x7f08005a;

  public static final int abc_item_background_holo_dark = 0x7f08005b;

  public static final int abc_item_background_holo_light = 0x7f08005c;

  /**
   * The _material and _mtrl_alpha variants get 0x5d and 0x5e. "ma" sorts before "mt" because 'a'
   * comes before 't'.
   */
  public static final int abc_list_divider_material = 0x7f08005d;

  public static final int abc_list_divider_mtrl_alpha = 0x7f08005e;

  public static final int abc_list_focused_holo = 0x7f08005f;

  public static final int abc_list_longpressed_holo = 0x7f080060;

  public static final int abc_list_pressed_holo_dark = 0x7f080061;

  public static final int abc_list_pressed_holo_light = 0x7f080062;

  /**
   * Index 0x63 (99). The _dark and _light variants sit next to each other (0x63, 0x64) because
   * only their last word differs.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080063;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f080064;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f080065;

  public static final int abc_list_selector_disabled_holo_light = 0x7f080066;

  public static final int abc_list_selector_holo_dark = 0x7f080067;

  public static final int abc_list_selector_holo_light = 0x7f080068;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080069;

  public static final int abc_popup_background_mtrl_mult = 0x7f08006a;

  public static final int abc_ratingbar_indicator_material = 0x7f08006b;

  public static final int abc_ratingbar_material = 0x7f08006c;

  public static final int abc_ratingbar_small_material = 0x7f08006d;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08006e;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08006f;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080070;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080071;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080072;

  public static final int abc_seekbar_thumb_material = 0x7f080073;

  public static final int abc_seekbar_tick_mark_material = 0x7f080074;

  public static final int abc_seekbar_track_material = 0x7f080075;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f080076;

  public static final int abc_spinner_textfield_background_material = 0x7f080077;

  public static final int abc_star_black_48dp = 0x7f080078;

  public static final int abc_star_half_black_48dp = 0x7f080079;

  public static final int abc_switch_thumb_material = 0x7f08007a;

  public static final int abc_switch_track_mtrl_alpha = 0x7f08007b;

  public static final int abc_tab_indicator_material = 0x7f08007c;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08007d;

  public static final int abc_text_cursor_material = 0x7f08007e;

  public static final int abc_text_select_handle_left_mtrl = 0x7f08007f;

  public static final int abc_text_select_handle_middle_mtrl = 0x7f080080;

  public static final int abc_text_select_handle_right_mtrl = 0x7f080081;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080082;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f080083;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080084;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080085;

  public static final int abc_textfield_search_material = 0x7f080086;

  /**
   * The last abc_ entry, index 0x87 (135). The next index, 0x88, belongs to action_app, which gets
   * its value in the static block and not here.
   */
  public static final int abc_vector_test = 0x7f080087;

  /**
   * A blank final with no initializer. The static block sets it to 0x7f080088 (index 136). Because
   * it is not a constant expression, it cannot be a switch case label or an annotation value.
   * Other classes load it from this class at run time instead of copying the number in.
   */
  public static final int action_app;

  /**
   * Set to 0x7f080089 in the static block, one above action_app. action_app is a prefix of this
   * name, so it sorts first.
   */
  public static final int action_app_data;

  /**
   * Gets 0x7f08008a in the static block. "app_data" sorts before "app_detail" because 'a' comes
   * before 'e' at the first differing character.
   */
  public static final int action_app_detail_laucher;

  /**
   * A literal constant at index 0x8b (139). It falls between two blank finals, 0x8a above and 0x8c
   * below, and no static-block assignment uses 0x8b.
   */
  public static final int action_bar_capsure_tab_view_background = 0x7f08008b;

  /**
   * Blank final. The static block gives it 0x7f08008c, the index right after
   * action_bar_capsure_tab_view_background.
   */
  public static final int action_calllog;

  /**
   * Blank final set to 0x7f08008d. Like the other blank finals, it can only be used where a
   * non-constant int is allowed.
   */
  public static final int action_contact;

  public static final int action_document;

  public static final int action_file;

  /**
   * Blank final set to 0x7f080090, one above action_file (0x8f), whose name is a prefix of this
   * one.
   */
  public static final int action_file_detail;

  public static final int action_image;

  /**
   * A literal at index 0x92 (146). It sits between action_image (0x91) and action_micromsg (0x93),
   * both set in the static block.
   */
  public static final int action_menu_split_background_8dp = 0x7f080092;

  public static final int action_micromsg;

  public static final int action_mms;

  public static final int action_music;

  public static final int action_safebox;

  /**
   * Blank final set to 0x7f080097. It is the last of the unbroken run of blank-final action_
   * entries that starts at action_calllog.
   */
  public static final int action_settings;

  /**
   * A literal at index 0x98 (152). "expand" sorts before "failed" ('e' before 'f'), so the blank
   * final action_status_failed gets the next index, 0x99.
   */
  public static final int action_status_expand_flag = 0x7f080098;

  /**
   * Blank final set to 0x7f080099. The status trio failed, pendding and success takes 0x99, 0x9a
   * and 0x9b in alphabetical order.
   */
  public static final int action_status_failed;

  public static final int action_status_pendding;

  public static final int action_status_success;

  /**
   * Blank final set to 0x7f08009c, the last action_ entry. The next index, 0x9d, goes to
   * actionbar_background_white_default.
   */
  public static final int action_video;

  /**
   * Index 0x9d (157). "actionbar" sorts after every "action_" name because '_' (0x5F) comes before
   * 'b' (0x62).
   */
  public static final int actionbar_background_white_default = 0x7f08009d;

  public static final int android_selected_cardview_icon = 0x7f08009e;

  /**
   * Blank final set to 0x7f08009f in the static block. It lies between two literals,
   * android_selected_cardview_icon (0x9e) and apple_selected_cardview_icon (0xa0).
   */
  public static final int apk_update_complete;

  public static final int apple_selected_cardview_icon = 0x7f0800a0;

  /**
   * The hide and show variants take 0xa1 and 0xa2. m3_avd_hide_password is a separate field with
   * its own index, 0x167.
   */
  public static final int avd_hide_password = 0x7f0800a1;

  public static final int avd_show_password = 0x7f0800a2;

  /**
   * The off and on variants get 0xa3 and 0xa4. "off" sorts before "on" because 'f' comes before
   * 'n'.
   */
  public static final int back_home_off = 0x7f0800a3;

  public static final int back_home_on = 0x7f0800a4;

  /**
   * Index 0xa5 (165). "empty" sorts before "top", so backup_record_top_icon gets the next index,
   * 0xa6.
   */
  public static final int backup_record_empty_icon = 0x7f0800a5;

  /**
   * Blank final set to 0x7f0800a6 (166), one above backup_record_empty_icon.
   */
  public static final int backup_record_top_icon;

  public static final int bootup_btn_bg_normal = 0x7f0800a9;

  public static final int bootup_btn_bg_pressed = 0x7f0800aa;

  public static final int bootup_btn_bg_selector = 0x7f0800ab;

  /**
   * The four checkbox entries take 0xac through 0xaf. Each base name comes before its transition
   * variant, as in checked 0xac, then checked_to_unchecked 0xad.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f0800ac;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800ad;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f0800ae;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800af;

  /**
   * The radio entries repeat the checkbox pattern at 0xb0 through 0xb3: off, off_to_on, on,
   * on_to_off.
   */
  public static final int btn_radio_off_mtrl = 0x7f0800b0;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800b1;

  public static final int btn_radio_on_mtrl = 0x7f0800b2;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800b3;

  /**
   * Index 0xb4 (180). disable, enable and selected take 0xb4, 0xb5 and 0xb6 in alphabetical order.
   */
  public static final int checkbox_disable = 0x7f0800b4;

  public static final int checkbox_enable = 0x7f0800b5;

  public static final int checkbox_selected = 0x7f0800b6;

  public static final int circle_blue_shape = 0x7f0800b7;

  public static final int circle_white_shape = 0x7f0800b8;

  public static final int design_fab_background = 0x7f0800b9;

  /**
   * The base name design_ic_visibility (0xba) sorts before its _off variant (0xbb).
   */
  public static final int design_ic_visibility = 0x7f0800ba;

  public static final int design_ic_visibility_off = 0x7f0800bb;

  public static final int design_password_eye = 0x7f0800bc;

  public static final int design_snackbar_background = 0x7f0800bd;

  /**
   * Index 0xbe. "dialog" follows "design" because 'i' comes after 'e' at the second differing
   * character.
   */
  public static final int dialog_btn_negtive_bg = 0x7f0800be;

  public static final int dialog_btn_positive_bg = 0x7f0800bf;

  public static final int dialog_code_link_guide = 0x7f0800c0;

  /**
   * Blank final set to 0x7f0800c1. This name and its _en and _zht variants take 0xc1, 0xc2 and
   * 0xc3, all assigned in the static block.
   */
  public static final int dir_change_buttom_tip_view;

  public static final int dir_change_buttom_tip_view_en;

  public static final int dir_change_buttom_tip_view_zht;

  /**
   * Blank final set to 0x7f0800c4. "file" sorts after "buttom", so it follows the three buttom
   * entries.
   */
  public static final int dir_change_file_tip_view;

  public static final int dir_change_file_tip_view_en;

  /**
   * A literal at index 0xc6. It opens the dm_action_ group, whose interrupt and normal members are
   * blank finals at 0xc9 and 0xca.
   */
  public static final int dm_action_app_fail = 0x7f0800c6;

  public static final int dm_action_background = 0x7f0800c7;

  public static final int dm_action_circle = 0x7f0800c8;

  /**
   * Blank final set to 0x7f0800c9. It comes after dm_action_circle (0xc8) because 'i' comes after
   * 'c'.
   */
  public static final int dm_action_interrupt;

  public static final int dm_action_normal;

  public static final int dm_button_bg = 0x7f0800cb;

  /**
   * First of sixty frames at index 0xcc (204). The two-digit padding means dm_done_n has index
   * 0xcc + n − 1. For example, dm_done_30 = 0xcc + 29 = 0xe9, and dm_done_20 = 0xcc + 19 = 0xdf.
   */
  public static final int dm_done_01 = 0x7f0800cc;

  public static final int dm_done_02 = 0x7f0800cd;

  public static final int dm_done_03 = 0x7f0800ce;

  public static final int dm_done_04 = 0x7f0800cf;

  public static final int dm_done_05 = 0x7f0800d0;

  public static final int dm_done_06 = 0x7f0800d1;

  public static final int dm_done_07 = 0x7f0800d2;

  public static final int dm_done_08 = 0x7f0800d3;

  public static final int dm_done_09 = 0x7f0800d4;

  public static final int dm_done_10 = 0x7f0800d5;

  public static final int dm_done_11 = 0x7f0800d6;

  public static final int dm_done_12 = 0x7f0800d7;

  public static final int dm_done_13 = 0x7f0800d8;

  public static final int dm_done_14 = 0x7f0800d9;

  public static final int dm_done_15 = 0x7f0800da;

  public static final int dm_done_16 = 0x7f0800db;

  public static final int dm_done_17 = 0x7f0800dc;

  public static final int dm_done_18 = 0x7f0800dd;

  public static final int dm_done_19 = 0x7f0800de;

  /**
   * By the formula above, dm_done_20 = 0xcc + 0x13 = 0xdf. This matches the literal.
   */
  public static final int dm_done_20 = 0x7f0800df;

  public static final int dm_done_21 = 0x7f0800e0;

  public static final int dm_done_22 = 0x7f0800e1;

  public static final int dm_done_23 = 0x7f0800e2;

  public static final int dm_done_24 = 0x7f0800e3;

  public static final int dm_done_25 = 0x7f0800e4;

  public static final int dm_done_26 = 0x7f0800e5;

  public static final int dm_done_27 = 0x7f0800e6;

  public static final int dm_done_28 = 0x7f0800e7;

  public static final int dm_done_29 = 0x7f0800e8;

  public static final int dm_done_30 = 0x7f0800e9;

  public static final int dm_done_31 = 0x7f0800ea;

  public static final int dm_done_32 = 0x7f0800eb;

  public static final int dm_done_33 = 0x7f0800ec;

  public static final int dm_done_34 = 0x7f0800ed;

  public static final int dm_done_35 = 0x7f0800ee;

  public static final int dm_done_36 = 0x7f0800ef;

  public static final int dm_done_37 = 0x7f0800f0;

  public static final int dm_done_38 = 0x7f0800f1;

  public static final int dm_done_39 = 0x7f0800f2;

  public static final int dm_done_40 = 0x7f0800f3;

  public static final int dm_done_41 = 0x7f0800f4;

  public static final int dm_done_42 = 0x7f0800f5;

  public static final int dm_done_43 = 0x7f0800f6;

  public static final int dm_done_44 = 0x7f0800f7;

  public static final int dm_done_45 = 0x7f0800f8;

  public static final int dm_done_46 = 0x7f0800f9;

  public static final int dm_done_47 = 0x7f0800fa;

  public static final int dm_done_48 = 0x7f0800fb;

  public static final int dm_done_49 = 0x7f0800fc;

  public static final int dm_done_50 = 0x7f0800fd;

  public static final int dm_done_51 = 0x7f0800fe;

  public static final int dm_done_52 = 0x7f0800ff;

  public static final int dm_done_53 = 0x7f080100;

  public static final int dm_done_54 = 0x7f080101;

  public static final int dm_done_55 = 0x7f080102;

  public static final int dm_done_56 = 0x7f080103;

  public static final int dm_done_57 = 0x7f080104;

  public static final int dm_done_58 = 0x7f080105;

  public static final int dm_done_59 = 0x7f080106;

  /**
   * Last frame, index 0x107 (263). The sixty frames cover 204 through 263 with no gaps: 263 − 204
   * + 1 = 60.
   */
  public static final int dm_done_60 = 0x7f080107;

  /**
   * Index 0x108 (264). "empty" sorts after "done", so it follows the frame run.
   */
  public static final int dm_empty_view_no_network = 0x7f080108;

  /**
   * Blank final set to 0x7f080109 (265) in the static block, between dm_empty_view_no_network
   * (0x108) and dm_main_faq (0x10a).
   */
  public static final int dm_liteos_header;

  public static final int dm_main_faq = 0x7f08010a;

  /**
   * Index 0x10b (267). "fast_scroller" sorts before "fastscroller" because '_' (0x5F) comes before
   * 's' (0x73).
   */
  public static final int fast_scroller_touch_down = 0x7f08010b;

  public static final int fast_scroller_touch_up = 0x7f08010c;

  public static final int fastscroller_letterbar_dark_press = 0x7f08010d;

  public static final int fastscroller_letterbar_dark_unpress = 0x7f08010e;

  public static final int fastscroller_letterbar_lightblack = 0x7f08010f;

  public static final int fastscroller_letterbar_lightwhite = 0x7f080110;

  public static final int fastscroller_letterbar_white = 0x7f080111;

  /**
   * Index 0x112 (274). "fastscrollletter" follows "fastscroller_" names because 'l' comes after
   * 'e' at the twelfth character.
   */
  public static final int fastscrollletter_listview_scrollbar_style = 0x7f080112;

  /**
   * Index 0x116 (278). It starts the ic_ names.
   */
  public static final int ic_app_point = 0x7f080116;

  public static final int ic_arrow_back_black_24 = 0x7f080117;

  public static final int ic_arrow_down_24dp = 0x7f080118;

  /**
   * The call icons take 0x11b through 0x120. Each base name comes before its _low variant, as in
   * ic_call_answer 0x11b and ic_call_answer_low 0x11c.
   */
  public static final int ic_call_answer = 0x7f08011b;

  public static final int ic_call_answer_low = 0x7f08011c;

  public static final int ic_call_answer_video = 0x7f08011d;

  public static final int ic_call_answer_video_low = 0x7f08011e;

  public static final int ic_call_decline = 0x7f08011f;

  public static final int ic_call_decline_low = 0x7f080120;

  public static final int ic_clear_black_24 = 0x7f080121;

  public static final int ic_clock_black_24dp = 0x7f080122;

  public static final int ic_clock_night = 0x7f080123;

  public static final int ic_clock_normal = 0x7f080124;

  public static final int ic_keyboard_black_24dp = 0x7f080127;

  public static final int ic_launcher_background = 0x7f080128;

  /**
   * Blank final set to 0x7f080129 (297). It falls between two literals, ic_launcher_background
   * (0x128) and ic_m3_chip_check (0x12a).
   */
  public static final int ic_launcher_foreground;

  /**
   * Index 0x12a. "m3" sorts before "mtrl" because the digit '3' comes before the letter 't'.
   */
  public static final int ic_m3_chip_check = 0x7f08012a;

  public static final int ic_m3_chip_checked_circle = 0x7f08012b;

  public static final int ic_m3_chip_close = 0x7f08012c;

  public static final int ic_mtrl_checked_circle = 0x7f08012e;

  public static final int ic_mtrl_chip_checked_black = 0x7f08012f;

  public static final int ic_mtrl_chip_checked_circle = 0x7f080130;

  public static final int ic_mtrl_chip_close_circle = 0x7f080131;

  public static final int ic_search_black_24 = 0x7f080133;

  /**
   * The night and normal variants get 0x140 and 0x141. "ni" sorts before "no".
   */
  public static final int ic_wifi_night = 0x7f080140;

  public static final int ic_wifi_normal = 0x7f080141;

  /**
   * Index 0x142 (322). "icloud" follows every "ic_" name because '_' comes before 'l'.
   */
  public static final int icloud_enable_state = 0x7f080142;

  public static final int icloud_intro_set_image = 0x7f080143;

  public static final int icloud_intro_sync_image = 0x7f080144;

  /**
   * Blank final set to 0x7f080145. Its _hide partner is also a blank final, at 0x146.
   */
  public static final int icloud_login_pwd_eye;

  public static final int icloud_login_pwd_hide;

  /**
   * Index 0x147. "icon" follows "icloud" because 'o' comes after 'l' at the third character.
   */
  public static final int icon_code_link = 0x7f080147;

  public static final int icon_done = 0x7f080148;

  public static final int icon_logo_hongqi = 0x7f080149;

  public static final int icon_logo_polestar = 0x7f08014a;

  public static final int icon_manual_link = 0x7f08014b;

  public static final int icon_qrcode_link = 0x7f08014d;

  public static final int icon_self_phone = 0x7f08014e;

  public static final int icon_titilebar_back = 0x7f08014f;

  /**
   * The dark and light poster variants take 0x152 and 0x153.
   */
  public static final int img_manual_connect_poster_dark = 0x7f080152;

  public static final int img_manual_connect_poster_light = 0x7f080153;

  /**
   * The anim_left, anim_right, dark and light variants take 0x154 through 0x157 in that character
   * order.
   */
  public static final int img_wait_select_anim_left = 0x7f080154;

  public static final int img_wait_select_anim_right = 0x7f080155;

  public static final int img_wait_select_dark = 0x7f080156;

  public static final int img_wait_select_light = 0x7f080157;

  /**
   * The immersive_item_bkg_ entries run from 0x158 to 0x15e. Each related_setting variant directly
   * follows its base name, as in foot 0x159 and foot_related_setting 0x15a.
   */
  public static final int immersive_item_bkg_alone = 0x7f080158;

  public static final int immersive_item_bkg_foot = 0x7f080159;

  public static final int immersive_item_bkg_foot_related_setting = 0x7f08015a;

  public static final int immersive_item_bkg_head = 0x7f08015b;

  public static final int immersive_item_bkg_head_related_setting = 0x7f08015c;

  public static final int immersive_item_bkg_middle = 0x7f08015d;

  public static final int immersive_item_bkg_middle_related_setting = 0x7f08015e;

  /**
   * The name is written with three m's and has index 0x15f (351). It follows the immersive_ names
   * because 'm' comes after 'e' at the fourth character.
   */
  public static final int immmersive_item_bkg_title = 0x7f08015f;

  public static final int ios_app_tip_dialog = 0x7f080160;

  public static final int ios_app_trust_dialog = 0x7f080161;

  public static final int ios_device_management = 0x7f080162;

  public static final int ios_meizu_com = 0x7f080163;

  /**
   * Index 0x164 (356). line_drawable gets 0x165 because "line" is a prefix of it.
   */
  public static final int line = 0x7f080164;

  public static final int line_drawable = 0x7f080165;

  /**
   * Index 0x166 (358). "m3_" sorts before "material_" because '3' comes before 'a'.
   */
  public static final int m3_appbar_background = 0x7f080166;

  public static final int m3_avd_hide_password = 0x7f080167;

  public static final int m3_avd_show_password = 0x7f080168;

  public static final int m3_password_eye = 0x7f080169;

  public static final int m3_popupmenu_background_overlay = 0x7f08016a;

  /**
   * The ripple entries m3_radiobutton_ripple and m3_selection_control_ripple take 0x16b and 0x16c.
   */
  public static final int m3_radiobutton_ripple = 0x7f08016b;

  public static final int m3_selection_control_ripple = 0x7f08016c;

  public static final int m3_tabs_background = 0x7f08016d;

  public static final int m3_tabs_line_indicator = 0x7f08016e;

  public static final int m3_tabs_rounded_line_indicator = 0x7f08016f;

  public static final int m3_tabs_transparent_background = 0x7f080170;

  /**
   * Index 0x171. "material" follows "m3" and comes before "mc" because 'a' comes before 'c'.
   */
  public static final int material_cursor_drawable = 0x7f080171;

  public static final int material_ic_calendar_black_24dp = 0x7f080172;

  public static final int material_ic_clear_black_24dp = 0x7f080173;

  public static final int material_ic_edit_black_24dp = 0x7f080174;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080175;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080176;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080177;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080178;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080179;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f08017a;

  /**
   * Index 0x17b. It starts the mc_ names, which run to mc_viewpager_cover at 0x1cb.
   */
  public static final int mc_action_menu_borderless_background = 0x7f08017b;

  public static final int mc_action_menu_view_background = 0x7f08017c;

  public static final int mc_action_menu_view_background_normal = 0x7f08017d;

  public static final int mc_action_menu_view_background_pressed = 0x7f08017e;

  public static final int mc_badge_view = 0x7f08017f;

  public static final int mc_btn_corner_disable_pressed = 0x7f080180;

  public static final int mc_btn_list_default_alpha_normal = 0x7f080181;

  public static final int mc_btn_list_default_alpha_pressed = 0x7f080182;

  public static final int mc_btn_list_default_normal = 0x7f080183;

  public static final int mc_btn_list_default_pressed = 0x7f080184;

  public static final int mc_button_normal = 0x7f080185;

  public static final int mc_cir_pro_btn_background = 0x7f080186;

  public static final int mc_collectingview_red_heart = 0x7f080187;

  public static final int mc_collectingview_white_heart = 0x7f080188;

  public static final int mc_common_thumb_praise = 0x7f080189;

  public static final int mc_common_thumb_unpraise = 0x7f08018a;

  /**
   * The mc_contact_list_ entries take 0x18b through 0x192. mc_contact_list_picture (0x18c) comes
   * before each of its suffixed variants.
   */
  public static final int mc_contact_list_call = 0x7f08018b;

  public static final int mc_contact_list_picture = 0x7f08018c;

  public static final int mc_contact_list_picture_box = 0x7f08018d;

  public static final int mc_contact_list_picture_call_pressed = 0x7f08018e;

  public static final int mc_contact_list_picture_cover = 0x7f08018f;

  public static final int mc_contact_list_picture_default = 0x7f080190;

  public static final int mc_contact_list_picture_pressed = 0x7f080191;

  public static final int mc_contact_list_picture_shadow = 0x7f080192;

  public static final int mc_contact_small_picture = 0x7f080193;

  public static final int mc_content_toast_bg_error = 0x7f080194;

  public static final int mc_content_toast_bg_normal = 0x7f080195;

  public static final int mc_custom_date_picker_dialog_divider = 0x7f080196;

  public static final int mc_custombutton_corner_pressed_color_background = 0x7f080197;

  public static final int mc_default_word_point = 0x7f080198;

  public static final int mc_edit_password_switch_background = 0x7f080199;

  public static final int mc_expandable_preference_rotate_icon = 0x7f08019a;

  public static final int mc_gesture_slider = 0x7f08019b;

  public static final int mc_gradient_layout_circle_shadow = 0x7f08019c;

  public static final int mc_gradient_layout_shadow = 0x7f08019d;

  public static final int mc_header_icon_input_clear = 0x7f08019e;

  public static final int mc_ic_in_call_touch_answer = 0x7f08019f;

  public static final int mc_ic_in_call_touch_decline = 0x7f0801a0;

  public static final int mc_ic_letter_search_bg = 0x7f0801a1;

  public static final int mc_ic_letter_search_point = 0x7f0801a2;

  public static final int mc_ic_password_invisible = 0x7f0801a3;

  public static final int mc_ic_password_invisible_dark = 0x7f0801a4;

  public static final int mc_ic_password_visible = 0x7f0801a5;

  public static final int mc_ic_password_visible_dark = 0x7f0801a6;

  public static final int mc_install_progress_bg_normal = 0x7f0801a7;

  public static final int mc_list_category_contact_partition_header_background = 0x7f0801a8;

  public static final int mc_loading_alert = 0x7f0801a9;

  public static final int mc_password_visible_selector = 0x7f0801aa;

  public static final int mc_pinned_header_background = 0x7f0801ab;

  public static final int mc_praiseview_thumb_praise = 0x7f0801ac;

  public static final int mc_praiseview_thumb_unpraise = 0x7f0801ad;

  public static final int mc_ratingbar_big_full_light = 0x7f0801ae;

  public static final int mc_ratingbar_small_full_light = 0x7f0801af;

  public static final int mc_rect_button_normal = 0x7f0801b0;

  public static final int mc_round_button_normal = 0x7f0801b1;

  public static final int mc_scrubber_track_shadow_vertical = 0x7f0801b2;

  public static final int mc_scrubber_track_vertical = 0x7f0801b3;

  public static final int mc_slide_shadow_r = 0x7f0801b4;

  public static final int mc_slidingmenu_shadow = 0x7f0801b5;

  public static final int mc_spinner_normal = 0x7f0801b6;

  /**
   * The switch track variants take 0x1b7 through 0x1bf. Within each family, the suffix order dark,
   * disable, normal, sys_nightmode follows character order.
   */
  public static final int mc_switch_anim_track = 0x7f0801b7;

  public static final int mc_switch_anim_track_dark = 0x7f0801b8;

  public static final int mc_switch_anim_track_sys_nightmode = 0x7f0801b9;

  public static final int mc_switch_track_dark_disable = 0x7f0801ba;

  public static final int mc_switch_track_dark_normal = 0x7f0801bb;

  public static final int mc_switch_track_disable = 0x7f0801bc;

  public static final int mc_switch_track_normal = 0x7f0801bd;

  public static final int mc_switch_track_sys_nightmode_disable = 0x7f0801be;

  public static final int mc_switch_track_sys_nightmode_normal = 0x7f0801bf;

  /**
   * The nine mc_sym_call_list_ entries run from incoming at 0x1c0 to voicemail at 0x1c8, in
   * alphabetical order.
   */
  public static final int mc_sym_call_list_incoming = 0x7f0801c0;

  public static final int mc_sym_call_list_missed = 0x7f0801c1;

  public static final int mc_sym_call_list_outgoing = 0x7f0801c2;

  public static final int mc_sym_call_list_record = 0x7f0801c3;

  public static final int mc_sym_call_list_record_fail = 0x7f0801c4;

  public static final int mc_sym_call_list_reject = 0x7f0801c5;

  public static final int mc_sym_call_list_ringing = 0x7f0801c6;

  public static final int mc_sym_call_list_stranger = 0x7f0801c7;

  public static final int mc_sym_call_list_voicemail = 0x7f0801c8;

  public static final int mc_tip_ic_close = 0x7f0801c9;

  public static final int mc_toast_bg = 0x7f0801ca;

  public static final int mc_viewpager_cover = 0x7f0801cb;

  /**
   * Index 0x1cc (460). "meizu" sorts after "mc" and before "migration" because 'e' comes before
   * 'i'.
   */
  public static final int meizu_selected_cardview_icon = 0x7f0801cc;

  /**
   * Index 0x1cd. It is the only literal among the first three migration_ entries.
   * migration_folder_background, next at 0x1ce, is a blank final.
   */
  public static final int migration_base_status_waiting = 0x7f0801cd;

  /**
   * Blank final set to 0x7f0801ce in the static block.
   */
  public static final int migration_folder_background;

  public static final int migration_item_checked_icon = 0x7f0801cf;

  /**
   * Blank final set to 0x7f0801d0. Its _small variant is another blank final at 0x1d1.
   */
  public static final int migration_notification;

  public static final int migration_notification_small;

  public static final int migration_qrcode_stroke_background = 0x7f0801d2;

  /**
   * Blank final set to 0x7f0801d3. It is the last migration_ entry before the mtrl_ names at
   * 0x1d4.
   */
  public static final int migration_sender_code_box;

  public static final int mtrl_bottomsheet_drag_handle = 0x7f0801d4;

  /**
   * The mtrl_checkbox_button entries fill 0x1d5 through 0x1de. The bare name comes first and the
   * longest _icon_ variants sit in the middle.
   */
  public static final int mtrl_checkbox_button = 0x7f0801d5;

  public static final int mtrl_checkbox_button_checked_unchecked = 0x7f0801d6;

  public static final int mtrl_checkbox_button_icon = 0x7f0801d7;

  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f0801d8;

  public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f0801d9;

  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f0801da;

  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f0801db;

  public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f0801dc;

  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f0801dd;

  public static final int mtrl_checkbox_button_unchecked_checked = 0x7f0801de;

  public static final int mtrl_dialog_background = 0x7f0801df;

  public static final int mtrl_dropdown_arrow = 0x7f0801e0;

  public static final int mtrl_ic_arrow_drop_down = 0x7f0801e1;

  public static final int mtrl_ic_arrow_drop_up = 0x7f0801e2;

  public static final int mtrl_ic_cancel = 0x7f0801e3;

  public static final int mtrl_ic_check_mark = 0x7f0801e4;

  public static final int mtrl_ic_checkbox_checked = 0x7f0801e5;

  public static final int mtrl_ic_checkbox_unchecked = 0x7f0801e6;

  public static final int mtrl_ic_error = 0x7f0801e7;

  public static final int mtrl_ic_indeterminate = 0x7f0801e8;

  public static final int mtrl_navigation_bar_item_background = 0x7f0801e9;

  public static final int mtrl_popupmenu_background = 0x7f0801ea;

  public static final int mtrl_popupmenu_background_overlay = 0x7f0801eb;

  /**
   * The mtrl_switch_thumb entries run from 0x1ec to 0x1f5. "checked" and "pressed" variants
   * alternate according to character order.
   */
  public static final int mtrl_switch_thumb = 0x7f0801ec;

  public static final int mtrl_switch_thumb_checked = 0x7f0801ed;

  public static final int mtrl_switch_thumb_checked_pressed = 0x7f0801ee;

  public static final int mtrl_switch_thumb_checked_unchecked = 0x7f0801ef;

  public static final int mtrl_switch_thumb_pressed = 0x7f0801f0;

  public static final int mtrl_switch_thumb_pressed_checked = 0x7f0801f1;

  public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f0801f2;

  public static final int mtrl_switch_thumb_unchecked = 0x7f0801f3;

  public static final int mtrl_switch_thumb_unchecked_checked = 0x7f0801f4;

  public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f0801f5;

  public static final int mtrl_switch_track = 0x7f0801f6;

  public static final int mtrl_switch_track_decoration = 0x7f0801f7;

  /**
   * Index 0x1f8. It is the last mtrl_ entry before the mz_ names.
   */
  public static final int mtrl_tabs_default_indicator = 0x7f0801f8;

  /**
   * Index 0x1f9 (505). It opens the long mz_ section, which runs to mz_wifi_icon at 0x4f0.
   */
  public static final int mz_abc_zoom_background = 0x7f0801f9;

  public static final int mz_action_bar_tab_indicator_color_blue = 0x7f0801fa;

  public static final int mz_actionbar_back_icon_bg = 0x7f0801fb;

  public static final int mz_actionbar_default_bg = 0x7f0801fc;

  public static final int mz_actionbar_item_icon_bg = 0x7f0801fd;

  public static final int mz_actionbar_progress_horizontal = 0x7f0801fe;

  public static final int mz_actionbar_progress_horizontal_color_blue = 0x7f0801ff;

  public static final int mz_actionbar_progress_horizontal_state_color = 0x7f080200;

  public static final int mz_activated_background = 0x7f080201;

  public static final int mz_alert_dialog_button_bg_radius = 0x7f080202;

  public static final int mz_alert_dialog_button_bg_radius_blue = 0x7f080203;

  public static final int mz_alert_dialog_button_bg_radius_polestar = 0x7f080204;

  public static final int mz_alert_dialog_button_bg_radius_red = 0x7f080205;

  public static final int mz_alert_dialog_button_bg_rectange = 0x7f080206;

  public static final int mz_alert_dialog_listview_item_bg_radius = 0x7f080207;

  public static final int mz_alert_dialog_multi_lines_checked_radius_item_bg = 0x7f080208;

  public static final int mz_alert_dialog_multi_lines_normal_radius_item_bg = 0x7f080209;

  public static final int mz_alert_dialog_multi_lines_normal_radius_item_bg_polestar = 0x7f08020a;

  /**
   * Index 0x20b (523). "alertdialog" follows every "alert_dialog" name because '_' (0x5F) comes
   * before 'd'.
   */
  public static final int mz_alertdialog_buttonbar_background = 0x7f08020b;

  public static final int mz_anim_seekbar_hover_spot = 0x7f08020c;

  public static final int mz_arrow_next_right = 0x7f08020d;

  public static final int mz_arrow_next_right_normal_light = 0x7f08020e;

  public static final int mz_arrow_next_right_warning = 0x7f08020f;

  public static final int mz_background_dark = 0x7f080210;

  public static final int mz_background_light = 0x7f080211;

  public static final int mz_bottom_bar_default_bg = 0x7f080212;

  public static final int mz_bottom_large_button_drawable = 0x7f080213;

  public static final int mz_btn_background_transition_light = 0x7f080214;

  public static final int mz_btn_big_star = 0x7f080215;

  public static final int mz_btn_big_star_on = 0x7f080216;

  public static final int mz_btn_big_star_secondary = 0x7f080217;

  public static final int mz_btn_borderless_background = 0x7f080218;

  public static final int mz_btn_check_button_brand_on_layer = 0x7f080219;

  public static final int mz_btn_check_button_brand_on_layer_mini = 0x7f08021a;

  public static final int mz_btn_check_button_circle_off_disable = 0x7f08021b;

  public static final int mz_btn_check_button_circle_off_normal = 0x7f08021c;

  public static final int mz_btn_check_button_inner_drawable = 0x7f08021d;

  public static final int mz_btn_check_button_inner_drawable_mini = 0x7f08021e;

  public static final int mz_btn_check_button_off_disable_arrow = 0x7f08021f;

  public static final int mz_btn_check_button_off_disable_arrow_circle = 0x7f080220;

  public static final int mz_btn_check_button_off_disable_arrow_dark = 0x7f080221;

  public static final int mz_btn_check_button_off_normal_arrow = 0x7f080222;

  public static final int mz_btn_check_button_off_normal_arrow_circle = 0x7f080223;

  public static final int mz_btn_check_button_off_normal_arrow_dark = 0x7f080224;

  public static final int mz_btn_check_button_square_layer_off = 0x7f080225;

  public static final int mz_btn_check_button_square_off = 0x7f080226;

  public static final int mz_btn_check_button_square_off_mini = 0x7f080227;

  public static final int mz_btn_check_button_square_on = 0x7f080228;

  public static final int mz_btn_check_button_square_on_blue = 0x7f080229;

  public static final int mz_btn_check_button_square_on_toast = 0x7f08022a;

  /**
   * Index 0x22b (555). It comes after mz_btn_check_button_square_on_toast (0x22a) because '_'
   * comes before 'l' where "button_" and "buttonl" differ.
   */
  public static final int mz_btn_check_buttonless_multiple = 0x7f08022b;

  public static final int mz_btn_check_buttonless_multiple_arrow = 0x7f08022c;

  public static final int mz_btn_check_buttonless_multiple_arrow_circle = 0x7f08022d;

  public static final int mz_btn_check_buttonless_off_single = 0x7f08022e;

  public static final int mz_btn_check_buttonless_on_disable_color_blue = 0x7f08022f;

  public static final int mz_btn_check_buttonless_on_normal_color_blue = 0x7f080230;

  public static final int mz_btn_check_multiple_state_drawable = 0x7f080231;

  public static final int mz_btn_check_multiple_state_drawable_blue = 0x7f080232;

  public static final int mz_btn_check_multiple_state_layer_drawable = 0x7f080233;

  public static final int mz_btn_check_single = 0x7f080234;

  public static final int mz_btn_check_single_color_blue = 0x7f080235;

  public static final int mz_btn_copy_divider = 0x7f080236;

  /**
   * Left, middle and right each come as base, _normal, _pressed: left takes 0x237 to 0x239, middle
   * 0x23a to 0x23c, right 0x23f to 0x241.
   */
  public static final int mz_btn_copy_left = 0x7f080237;

  public static final int mz_btn_copy_left_normal = 0x7f080238;

  public static final int mz_btn_copy_left_pressed = 0x7f080239;

  public static final int mz_btn_copy_middle = 0x7f08023a;

  public static final int mz_btn_copy_middle_normal = 0x7f08023b;

  public static final int mz_btn_copy_middle_pressed = 0x7f08023c;

  public static final int mz_btn_copy_next_page = 0x7f08023d;

  public static final int mz_btn_copy_prev_page = 0x7f08023e;

  public static final int mz_btn_copy_right = 0x7f08023f;

  public static final int mz_btn_copy_right_normal = 0x7f080240;

  public static final int mz_btn_copy_right_pressed = 0x7f080241;

  /**
   * The mz_btn_corner_ entries run from 0x242 to 0x251. The bare default name comes before its
   * _color_blue and _state_color variants.
   */
  public static final int mz_btn_corner_default = 0x7f080242;

  public static final int mz_btn_corner_default_color_blue = 0x7f080243;

  public static final int mz_btn_corner_default_state_color = 0x7f080244;

  public static final int mz_btn_corner_default_stroke_color_blue = 0x7f080245;

  public static final int mz_btn_corner_disable = 0x7f080246;

  public static final int mz_btn_corner_disable_stroke = 0x7f080247;

  public static final int mz_btn_corner_light_bg = 0x7f080248;

  public static final int mz_btn_corner_light_bg_state_drawable = 0x7f080249;

  public static final int mz_btn_corner_light_normal_color = 0x7f08024a;

  public static final int mz_btn_corner_normal_color = 0x7f08024b;

  public static final int mz_btn_corner_normal_color_blue = 0x7f08024c;

  public static final int mz_btn_corner_normal_stroke = 0x7f08024d;

  public static final int mz_btn_corner_normal_stroke_color_blue = 0x7f08024e;

  public static final int mz_btn_corner_pressed_color = 0x7f08024f;

  public static final int mz_btn_corner_pressed_color_blue = 0x7f080250;

  public static final int mz_btn_corner_pressed_stroke_color_blue = 0x7f080251;

  public static final int mz_btn_list_add = 0x7f080252;

  public static final int mz_btn_list_add_normal = 0x7f080253;

  public static final int mz_btn_list_add_pressed = 0x7f080254;

  public static final int mz_btn_list_attachment_delete = 0x7f080255;

  public static final int mz_btn_list_default = 0x7f080256;

  public static final int mz_btn_list_default_disabled = 0x7f080257;

  public static final int mz_btn_list_default_normal = 0x7f080258;

  public static final int mz_btn_list_default_pressed = 0x7f080259;

  public static final int mz_btn_play_dark = 0x7f08025a;

  public static final int mz_btn_play_light = 0x7f08025b;

  public static final int mz_btn_small_star = 0x7f08025c;

  public static final int mz_btn_small_star_on = 0x7f08025d;

  public static final int mz_btn_small_star_secondary = 0x7f08025e;

  public static final int mz_btn_textfield_delete = 0x7f08025f;

  public static final int mz_btn_textfield_delete_dark = 0x7f080260;

  public static final int mz_btn_textfield_delete_normal = 0x7f080261;

  public static final int mz_btn_textfield_delete_normal_dark = 0x7f080262;

  public static final int mz_btn_textfield_delete_pressed = 0x7f080263;

  /**
   * Index 0x264 (612). "button" sorts after every "btn" name because 't' comes before 'u'.
   */
  public static final int mz_button_bar_style_divider = 0x7f080264;

  public static final int mz_card_bg_light = 0x7f080265;

  public static final int mz_card_bg_light_activated = 0x7f080266;

  public static final int mz_card_bg_light_normal = 0x7f080267;

  public static final int mz_card_bg_light_pressed = 0x7f080268;

  public static final int mz_card_bottom_shade_light = 0x7f080269;

  public static final int mz_card_full_shade_light = 0x7f08026a;

  public static final int mz_card_list_divider_light = 0x7f08026b;

  public static final int mz_card_list_divider_shade_light = 0x7f08026c;

  public static final int mz_card_middle_shade_light = 0x7f08026d;

  public static final int mz_card_new_bg_light_activated = 0x7f08026e;

  public static final int mz_card_new_bg_light_pressed = 0x7f08026f;

  public static final int mz_card_new_list_divider = 0x7f080270;

  public static final int mz_card_new_list_selector_background = 0x7f080271;

  public static final int mz_card_new_list_selector_background_transition = 0x7f080272;

  public static final int mz_card_top_shade_light = 0x7f080273;

  public static final int mz_checkbox_counter_color_blue = 0x7f080274;

  public static final int mz_checkbox_counter_disable_color_blue = 0x7f080275;

  public static final int mz_checkbox_counter_pressed_color_blue = 0x7f080276;

  /**
   * Blank final set to 0x7f080277 (631). It lies between the literals
   * mz_checkbox_counter_pressed_color_blue (0x276) and mz_collect_red (0x278).
   */
  public static final int mz_clock_icon;

  public static final int mz_collect_red = 0x7f080278;

  public static final int mz_collect_white = 0x7f080279;

  public static final int mz_complete_toast_bg = 0x7f08027a;

  /**
   * Index 0x27b. "pic_big" and "pic_small" (0x27c) come before "picture" (0x27d) because '_' comes
   * before 't'.
   */
  public static final int mz_contact_list_pic_big = 0x7f08027b;

  public static final int mz_contact_list_pic_small = 0x7f08027c;

  public static final int mz_contact_list_picture = 0x7f08027d;

  public static final int mz_contact_list_picture_box = 0x7f08027e;

  public static final int mz_contact_list_picture_pressed = 0x7f08027f;

  public static final int mz_contact_list_picture_small = 0x7f080280;

  public static final int mz_content_btn_close_normal = 0x7f080281;

  public static final int mz_content_btn_spend_normal = 0x7f080282;

  public static final int mz_content_toast_aciton_text_bg = 0x7f080283;

  public static final int mz_content_toast_bg_normal_dark = 0x7f080284;

  public static final int mz_content_toast_bg_normal_light = 0x7f080285;

  public static final int mz_default_page_indicator = 0x7f080286;

  public static final int mz_dialog_alert_anim_enter = 0x7f080287;

  public static final int mz_dialog_alert_anim_exit = 0x7f080288;

  public static final int mz_dialog_background_drawable = 0x7f080289;

  public static final int mz_dialog_background_material = 0x7f08028a;

  public static final int mz_dialog_background_material_bottom = 0x7f08028b;

  public static final int mz_dialog_background_material_dark = 0x7f08028c;

  public static final int mz_dialog_background_material_top = 0x7f08028d;

  public static final int mz_dialog_background_show_at_bottom = 0x7f08028e;

  public static final int mz_dialog_background_transparent = 0x7f08028f;

  public static final int mz_dialog_button_panel_background_corner = 0x7f080290;

  public static final int mz_dialog_card_bg_light = 0x7f080291;

  public static final int mz_dialog_full_light_bg = 0x7f080292;

  public static final int mz_download = 0x7f080293;

  public static final int mz_download_pause = 0x7f080294;

  public static final int mz_download_pause_white = 0x7f080295;

  public static final int mz_download_white = 0x7f080296;

  public static final int mz_drawer_list_divider_light = 0x7f080297;

  public static final int mz_drawer_shadow_light = 0x7f080298;

  public static final int mz_edit_text_background_color_blue = 0x7f080299;

  public static final int mz_edit_text_background_dialog_blue = 0x7f08029a;

  public static final int mz_edit_text_background_error_frame = 0x7f08029b;

  public static final int mz_edit_text_background_error_frame_soft_dark = 0x7f08029c;

  public static final int mz_edit_text_background_gray_frame = 0x7f08029d;

  public static final int mz_edit_text_background_gray_frame_soft_dark = 0x7f08029e;

  /**
   * Index 0x29f (671). "edittext" sorts after the "edit_text" names because '_' comes before 't'.
   */
  public static final int mz_edittext_new_error = 0x7f08029f;

  public static final int mz_edittext_new_normal = 0x7f0802a0;

  public static final int mz_edittext_new_selected_blue = 0x7f0802a1;

  public static final int mz_empty_layout_button_background = 0x7f0802a2;

  public static final int mz_enhance_seekbar_ic_decrease = 0x7f0802a3;

  public static final int mz_enhance_seekbar_ic_decrease_disable = 0x7f0802a4;

  public static final int mz_enhance_seekbar_ic_decrease_normal = 0x7f0802a5;

  public static final int mz_enhance_seekbar_ic_increase = 0x7f0802a6;

  public static final int mz_enhance_seekbar_ic_increase_disable = 0x7f0802a7;

  public static final int mz_enhance_seekbar_ic_increase_normal = 0x7f0802a8;

  public static final int mz_fastscroll_thumb = 0x7f0802a9;

  public static final int mz_fastscroll_thumb_default = 0x7f0802aa;

  public static final int mz_fastscroll_thumb_pressed = 0x7f0802ab;

  public static final int mz_fastscroll_track_default = 0x7f0802ac;

  public static final int mz_fastscroller_color_blue = 0x7f0802ad;

  public static final int mz_fastscroller_letter = 0x7f0802ae;

  public static final int mz_guide_left_color_blue = 0x7f0802af;

  public static final int mz_guide_middle_down_color_blue = 0x7f0802b0;

  public static final int mz_guide_middle_up_color_blue = 0x7f0802b1;

  public static final int mz_guide_right_color_blue = 0x7f0802b2;

  public static final int mz_ic_ab_back_dark = 0x7f0802b3;

  public static final int mz_ic_ab_back_indicator_close = 0x7f0802b4;

  public static final int mz_ic_ab_back_indicator_normal = 0x7f0802b5;

  public static final int mz_ic_ab_back_indicator_pressed = 0x7f0802b6;

  public static final int mz_ic_ab_back_light = 0x7f0802b7;

  public static final int mz_ic_ab_back_menu_dark = 0x7f0802b8;

  public static final int mz_ic_ab_back_menu_light = 0x7f0802b9;

  public static final int mz_ic_ab_back_top = 0x7f0802ba;

  public static final int mz_ic_ab_back_transparent = 0x7f0802bb;

  public static final int mz_ic_actionbar_highlight = 0x7f0802bc;

  public static final int mz_ic_content_toast_success = 0x7f0802bd;

  public static final int mz_ic_content_toast_warning = 0x7f0802be;

  public static final int mz_ic_document_view = 0x7f0802bf;

  public static final int mz_ic_document_zip_small = 0x7f0802c0;

  public static final int mz_ic_empty_view_network_faild = 0x7f0802c1;

  public static final int mz_ic_empty_view_network_faild_dark = 0x7f0802c2;

  public static final int mz_ic_empty_view_no_login = 0x7f0802c3;

  public static final int mz_ic_empty_view_no_network = 0x7f0802c4;

  public static final int mz_ic_empty_view_no_network_dark = 0x7f0802c5;

  public static final int mz_ic_empty_view_refresh = 0x7f0802c6;

  public static final int mz_ic_empty_view_refresh_dark = 0x7f0802c7;

  /**
   * A literal at index 0x2c8 (712). In this run, _big entries are literals and most _small entries
   * are blank finals, so values alternate between inlined and loaded.
   */
  public static final int mz_ic_list_app_big = 0x7f0802c8;

  /**
   * Blank final set to 0x7f0802c9 in the static block, one above mz_ic_list_app_big.
   */
  public static final int mz_ic_list_app_small;

  /**
   * Blank final set to 0x7f0802ca. It has no _big partner here, so the next field,
   * mz_ic_list_doc_big, follows at 0x2cb.
   */
  public static final int mz_ic_list_bin_small;

  public static final int mz_ic_list_doc_big = 0x7f0802cb;

  /**
   * Blank final set to 0x7f0802cc, one above its literal _big partner at 0x2cb.
   */
  public static final int mz_ic_list_doc_small;

  public static final int mz_ic_list_html_big = 0x7f0802cd;

  public static final int mz_ic_list_html_small;

  /**
   * The mz_ic_list_more entries take 0x2cf through 0x2d4. The borderless variants come before
   * _down and _normal.
   */
  public static final int mz_ic_list_more = 0x7f0802cf;

  public static final int mz_ic_list_more_borderless = 0x7f0802d0;

  public static final int mz_ic_list_more_borderless_normal = 0x7f0802d1;

  public static final int mz_ic_list_more_borderless_pressed = 0x7f0802d2;

  public static final int mz_ic_list_more_down = 0x7f0802d3;

  public static final int mz_ic_list_more_normal = 0x7f0802d4;

  public static final int mz_ic_list_movie_big = 0x7f0802d5;

  public static final int mz_ic_list_movie_small;

  public static final int mz_ic_list_music_big = 0x7f0802d7;

  public static final int mz_ic_list_music_small;

  /**
   * Unlike the nearby _small entries, this one is a literal (0x2d9). It is a constant expression
   * and gets inlined.
   */
  public static final int mz_ic_list_nas_small = 0x7f0802d9;

  public static final int mz_ic_list_pdf_big = 0x7f0802da;

  public static final int mz_ic_list_pdf_small;

  public static final int mz_ic_list_photo_big = 0x7f0802dc;

  public static final int mz_ic_list_photo_small;

  public static final int mz_ic_list_ppt_big = 0x7f0802de;

  public static final int mz_ic_list_ppt_small;

  public static final int mz_ic_list_preference_normal = 0x7f0802e0;

  public static final int mz_ic_list_txt_big = 0x7f0802e1;

  public static final int mz_ic_list_txt_small;

  public static final int mz_ic_list_unknow_big = 0x7f0802e3;

  public static final int mz_ic_list_unknow_small;

  /**
   * Another literal _small entry at 0x2e5. It lies between unknow_small (0x2e4) and vcf_small
   * (0x2e6), both blank finals.
   */
  public static final int mz_ic_list_usb_small = 0x7f0802e5;

  public static final int mz_ic_list_vcf_small;

  public static final int mz_ic_list_xls_big = 0x7f0802e7;

  public static final int mz_ic_list_xls_small;

  public static final int mz_ic_list_zip_big = 0x7f0802e9;

  /**
   * Blank final set to 0x7f0802ea. It is the last of the fourteen _small blank finals in this run.
   */
  public static final int mz_ic_list_zip_small;

  public static final int mz_ic_popup_about = 0x7f0802eb;

  public static final int mz_ic_popup_app = 0x7f0802ec;

  public static final int mz_ic_popup_caution = 0x7f0802ed;

  public static final int mz_ic_popup_delete = 0x7f0802ee;

  public static final int mz_ic_popup_done = 0x7f0802ef;

  public static final int mz_ic_popup_lyric = 0x7f0802f0;

  public static final int mz_ic_popup_music = 0x7f0802f1;

  public static final int mz_ic_popup_refresh = 0x7f0802f2;

  public static final int mz_ic_popup_zip = 0x7f0802f3;

  public static final int mz_ic_sb_back = 0x7f0802f4;

  public static final int mz_ic_sb_more = 0x7f0802f5;

  public static final int mz_ic_sb_more_light = 0x7f0802f6;

  public static final int mz_ic_sb_more_light_normal = 0x7f0802f7;

  public static final int mz_ic_search_empty = 0x7f0802f8;

  public static final int mz_ic_tab_pressed = 0x7f0802f9;

  public static final int mz_indicator_view_item_background = 0x7f0802fa;

  public static final int mz_indicator_view_touch_select_background = 0x7f0802fb;

  public static final int mz_input_select_handle = 0x7f0802fc;

  public static final int mz_input_select_handle_color_blue = 0x7f0802fd;

  public static final int mz_input_select_handle_color_default = 0x7f0802fe;

  public static final int mz_item_background = 0x7f0802ff;

  public static final int mz_item_background_borderless = 0x7f080300;

  public static final int mz_item_background_borderless_dark = 0x7f080301;

  public static final int mz_item_background_dark = 0x7f080302;

  public static final int mz_item_image_background = 0x7f080303;

  public static final int mz_list_activated = 0x7f080304;

  public static final int mz_list_backtop = 0x7f080305;

  public static final int mz_list_category_1_right_triangle = 0x7f080306;

  public static final int mz_list_comment_right_pic_like_normal = 0x7f080307;

  public static final int mz_list_comment_right_pic_like_selected = 0x7f080308;

  public static final int mz_list_divider_dark = 0x7f080309;

  public static final int mz_list_divider_light = 0x7f08030a;

  public static final int mz_list_group_divider_light = 0x7f08030b;

  public static final int mz_list_header_title_indicator = 0x7f08030c;

  public static final int mz_list_history_background = 0x7f08030d;

  public static final int mz_list_history_background_noshadow = 0x7f08030e;

  public static final int mz_list_item_bg_light = 0x7f08030f;

  public static final int mz_list_item_bg_light_activated = 0x7f080310;

  public static final int mz_list_new_item_bg_light_activated = 0x7f080311;

  public static final int mz_list_selector_background_dark = 0x7f080312;

  public static final int mz_list_selector_background_delete = 0x7f080313;

  public static final int mz_list_selector_background_filter = 0x7f080314;

  public static final int mz_list_selector_background_long_pressed = 0x7f080315;

  public static final int mz_list_selector_background_pressed = 0x7f080316;

  public static final int mz_list_selector_background_transition = 0x7f080317;

  public static final int mz_list_selector_disabled_holo_light = 0x7f080318;

  public static final int mz_lite_popup_title_bar_bg = 0x7f080319;

  public static final int mz_lite_popup_title_bar_bg_drawable = 0x7f08031a;

  public static final int mz_loading_textview_icon_next_arrow = 0x7f08031b;

  public static final int mz_loading_textview_icon_refresh = 0x7f08031c;

  public static final int mz_menuitem_background = 0x7f08031d;

  public static final int mz_nested_scroll_action_bar_bg = 0x7f08031e;

  public static final int mz_new_list_line = 0x7f08031f;

  public static final int mz_option_menu_background = 0x7f080320;

  /**
   * The twelve mz_permission_ entries run from calendar at 0x321 (801) to storage at 0x32c (812),
   * in alphabetical order.
   */
  public static final int mz_permission_calendar = 0x7f080321;

  public static final int mz_permission_calllog = 0x7f080322;

  public static final int mz_permission_camera = 0x7f080323;

  public static final int mz_permission_contacts = 0x7f080324;

  public static final int mz_permission_location = 0x7f080325;

  public static final int mz_permission_microphone = 0x7f080326;

  public static final int mz_permission_net = 0x7f080327;

  public static final int mz_permission_other = 0x7f080328;

  public static final int mz_permission_phone = 0x7f080329;

  public static final int mz_permission_sensors = 0x7f08032a;

  public static final int mz_permission_sms = 0x7f08032b;

  public static final int mz_permission_storage = 0x7f08032c;

  public static final int mz_picker_box_selected = 0x7f08032d;

  public static final int mz_popup_bg_light = 0x7f08032e;

  public static final int mz_popup_divider_line = 0x7f08032f;

  public static final int mz_popup_item_selector_all = 0x7f080330;

  public static final int mz_popup_item_selector_bottom = 0x7f080331;

  public static final int mz_popup_item_selector_center = 0x7f080332;

  public static final int mz_popup_item_selector_top = 0x7f080333;

  public static final int mz_popup_list_divider = 0x7f080334;

  public static final int mz_popup_list_divider_dark = 0x7f080335;

  public static final int mz_praise_red = 0x7f080336;

  public static final int mz_praise_white = 0x7f080337;

  public static final int mz_press_anim_icon_background = 0x7f080338;

  public static final int mz_press_anim_icon_background_not_full = 0x7f080339;

  public static final int mz_progress_bg = 0x7f08033a;

  public static final int mz_progress_bg_notification = 0x7f08033b;

  public static final int mz_progress_error = 0x7f08033c;

  public static final int mz_progress_error_notification = 0x7f08033d;

  public static final int mz_progress_horizontal_color_blue = 0x7f08033e;

  public static final int mz_progress_horizontal_error = 0x7f08033f;

  public static final int mz_progress_horizontal_error_notification = 0x7f080340;

  public static final int mz_progress_horizontal_notification = 0x7f080341;

  public static final int mz_progress_horizontal_stop = 0x7f080342;

  public static final int mz_progress_horizontal_stop_notification = 0x7f080343;

  public static final int mz_progress_indeterminate_horizontal = 0x7f080344;

  public static final int mz_progress_large = 0x7f080345;

  public static final int mz_progress_medium = 0x7f080346;

  public static final int mz_progress_primary_color_blue = 0x7f080347;

  public static final int mz_progress_primary_notification = 0x7f080348;

  public static final int mz_progress_small = 0x7f080349;

  public static final int mz_progress_stop = 0x7f08034a;

  public static final int mz_progress_stop_notification = 0x7f08034b;

  /**
   * Index 0x34c (844). The suffixes are not zero-padded, so the order is 1, 10, 11, 12, 13, 14,
   * 15, 2, … 9. Adding one to this value gives indeterminate10, not indeterminate2.
   */
  public static final int mz_progressbar_indeterminate1 = 0x7f08034c;

  public static final int mz_progressbar_indeterminate10 = 0x7f08034d;

  public static final int mz_progressbar_indeterminate11 = 0x7f08034e;

  public static final int mz_progressbar_indeterminate12 = 0x7f08034f;

  public static final int mz_progressbar_indeterminate13 = 0x7f080350;

  public static final int mz_progressbar_indeterminate14 = 0x7f080351;

  public static final int mz_progressbar_indeterminate15 = 0x7f080352;

  /**
   * Index 0x353 (851), seven above indeterminate1. The six two-digit names 10 through 15 sit
   * between them.
   */
  public static final int mz_progressbar_indeterminate2 = 0x7f080353;

  public static final int mz_progressbar_indeterminate3 = 0x7f080354;

  public static final int mz_progressbar_indeterminate4 = 0x7f080355;

  public static final int mz_progressbar_indeterminate5 = 0x7f080356;

  public static final int mz_progressbar_indeterminate6 = 0x7f080357;

  public static final int mz_progressbar_indeterminate7 = 0x7f080358;

  public static final int mz_progressbar_indeterminate8 = 0x7f080359;

  /**
   * Index 0x35a (858), the last of the fifteen frames. 858 − 844 + 1 = 15.
   */
  public static final int mz_progressbar_indeterminate9 = 0x7f08035a;

  /**
   * Blank final set to 0x7f08035b in the static block. "progressloading" follows "progressbar"
   * because 'l' comes after 'b'.
   */
  public static final int mz_progressloading_success_color_blue;

  public static final int mz_recipient_divider_email_2px = 0x7f08035c;

  public static final int mz_recyclerview_item_activated = 0x7f08035d;

  public static final int mz_recyclerview_item_divider = 0x7f08035e;

  public static final int mz_recyclerview_pull_hold_icon = 0x7f08035f;

  public static final int mz_recyclerview_selector = 0x7f080360;

  public static final int mz_recyclerview_selector_activated = 0x7f080361;

  public static final int mz_recyclerview_selector_dark = 0x7f080362;

  public static final int mz_recyclerview_selector_f10 = 0x7f080363;

  public static final int mz_recyclerview_selector_pressed = 0x7f080364;

  public static final int mz_scrollbar_handle_horizontal = 0x7f080365;

  public static final int mz_scrollbar_handle_vertical = 0x7f080366;

  public static final int mz_scrubber_control_aura_bg_color_blue = 0x7f080367;

  public static final int mz_scrubber_control_disable = 0x7f080368;

  public static final int mz_scrubber_control_disable_color_blue = 0x7f080369;

  public static final int mz_scrubber_control_disable_dark = 0x7f08036a;

  public static final int mz_scrubber_control_normal = 0x7f08036b;

  public static final int mz_scrubber_control_normal_color_blue = 0x7f08036c;

  public static final int mz_scrubber_control_pressed = 0x7f08036d;

  public static final int mz_scrubber_control_selector_dark = 0x7f08036e;

  public static final int mz_scrubber_control_selector_white = 0x7f08036f;

  public static final int mz_scrubber_control_white_disable = 0x7f080370;

  public static final int mz_scrubber_control_white_normal = 0x7f080371;

  public static final int mz_scrubber_control_white_pressed = 0x7f080372;

  public static final int mz_scrubber_primary_disable = 0x7f080373;

  public static final int mz_scrubber_primary_disable_color_blue = 0x7f080374;

  public static final int mz_scrubber_primary_disable_dark = 0x7f080375;

  public static final int mz_scrubber_primary_normal = 0x7f080376;

  public static final int mz_scrubber_primary_normal_color_blue = 0x7f080377;

  public static final int mz_scrubber_primary_vertical_color_blue = 0x7f080378;

  public static final int mz_scrubber_primary_vertical_disable_color_blue = 0x7f080379;

  public static final int mz_scrubber_primary_vertical_normal_color_blue = 0x7f08037a;

  public static final int mz_scrubber_primary_white_disable = 0x7f08037b;

  public static final int mz_scrubber_primary_white_normal = 0x7f08037c;

  public static final int mz_scrubber_progress_vertical_light_color_blue = 0x7f08037d;

  public static final int mz_scrubber_track = 0x7f08037e;

  public static final int mz_scrubber_track_disable = 0x7f08037f;

  public static final int mz_scrubber_track_normal = 0x7f080380;

  public static final int mz_search_edittext_handle_left_color_blue = 0x7f080381;

  public static final int mz_search_edittext_handle_right_color_blue = 0x7f080382;

  public static final int mz_search_list_cancel_icon = 0x7f080383;

  public static final int mz_search_list_search_icon = 0x7f080384;

  public static final int mz_search_text_cursor_white = 0x7f080385;

  public static final int mz_search_view_edittext_bg_normal = 0x7f080386;

  public static final int mz_search_view_edittext_bg_press = 0x7f080387;

  public static final int mz_search_view_edittext_bg_soft_normal = 0x7f080388;

  public static final int mz_search_view_edittext_bg_soft_press = 0x7f080389;

  public static final int mz_search_view_textfield_hover_default = 0x7f08038a;

  public static final int mz_seekbar_background = 0x7f08038b;

  public static final int mz_seekbar_progress = 0x7f08038c;

  public static final int mz_seekbar_progress_spot_drawable = 0x7f08038d;

  public static final int mz_seekbar_rectangle_progress = 0x7f08038e;

  public static final int mz_seekbar_thumb = 0x7f08038f;

  public static final int mz_seekbar_thumb_aura_bg = 0x7f080390;

  public static final int mz_selected_page_indicator = 0x7f080391;

  public static final int mz_selection_button_background_color_blue = 0x7f080392;

  public static final int mz_sidebar_pic_user = 0x7f080393;

  public static final int mz_slide_divider_8px = 0x7f080394;

  public static final int mz_slider_btn_hover_color_blue = 0x7f080395;

  public static final int mz_slidingmenu_item_activated_bg = 0x7f080396;

  public static final int mz_smartbar_background = 0x7f080397;

  public static final int mz_smartbar_background_dark = 0x7f080398;

  public static final int mz_smartbar_background_grey = 0x7f080399;

  public static final int mz_spinner_background_light = 0x7f08039a;

  public static final int mz_spinner_large = 0x7f08039b;

  public static final int mz_spinner_medium = 0x7f08039c;

  public static final int mz_spinner_normal_light = 0x7f08039d;

  public static final int mz_spinner_pressed_light = 0x7f08039e;

  public static final int mz_spinner_small = 0x7f08039f;

  public static final int mz_stat_notify_sync = 0x7f0803a0;

  public static final int mz_stat_notify_sync_error = 0x7f0803a1;

  /**
   * Index 0x3a2. The 360cloud entries come before "desktop" because the digit '3' comes before the
   * letter 'd'.
   */
  public static final int mz_stat_sys_360cloud_backup = 0x7f0803a2;

  public static final int mz_stat_sys_360cloud_restore = 0x7f0803a3;

  public static final int mz_stat_sys_360cloud_succeed = 0x7f0803a4;

  public static final int mz_stat_sys_desktop_backup = 0x7f0803a5;

  public static final int mz_stat_sys_desktop_restore = 0x7f0803a6;

  /**
   * First of forty frames, index 0x3a7 (935). Names sort by character, so anim1 is 0x3a8, anim10
   * through anim19 follow, and anim2 is 0x3b3.
   */
  public static final int mz_stat_sys_download_anim0 = 0x7f0803a7;

  public static final int mz_stat_sys_download_anim1 = 0x7f0803a8;

  public static final int mz_stat_sys_download_anim10 = 0x7f0803a9;

  public static final int mz_stat_sys_download_anim11 = 0x7f0803aa;

  public static final int mz_stat_sys_download_anim12 = 0x7f0803ab;

  public static final int mz_stat_sys_download_anim13 = 0x7f0803ac;

  public static final int mz_stat_sys_download_anim14 = 0x7f0803ad;

  public static final int mz_stat_sys_download_anim15 = 0x7f0803ae;

  public static final int mz_stat_sys_download_anim16 = 0x7f0803af;

  public static final int mz_stat_sys_download_anim17 = 0x7f0803b0;

  public static final int mz_stat_sys_download_anim18 = 0x7f0803b1;

  public static final int mz_stat_sys_download_anim19 = 0x7f0803b2;

  /**
   * Index 0x3b3 (947), twelve above anim0. anim1 and the ten names anim10 through anim19 come
   * before it.
   */
  public static final int mz_stat_sys_download_anim2 = 0x7f0803b3;

  public static final int mz_stat_sys_download_anim20 = 0x7f0803b4;

  public static final int mz_stat_sys_download_anim21 = 0x7f0803b5;

  public static final int mz_stat_sys_download_anim22 = 0x7f0803b6;

  public static final int mz_stat_sys_download_anim23 = 0x7f0803b7;

  public static final int mz_stat_sys_download_anim24 = 0x7f0803b8;

  public static final int mz_stat_sys_download_anim25 = 0x7f0803b9;

  public static final int mz_stat_sys_download_anim26 = 0x7f0803ba;

  public static final int mz_stat_sys_download_anim27 = 0x7f0803bb;

  public static final int mz_stat_sys_download_anim28 = 0x7f0803bc;

  public static final int mz_stat_sys_download_anim29 = 0x7f0803bd;

  public static final int mz_stat_sys_download_anim3 = 0x7f0803be;

  public static final int mz_stat_sys_download_anim30 = 0x7f0803bf;

  public static final int mz_stat_sys_download_anim31 = 0x7f0803c0;

  public static final int mz_stat_sys_download_anim32 = 0x7f0803c1;

  public static final int mz_stat_sys_download_anim33 = 0x7f0803c2;

  public static final int mz_stat_sys_download_anim34 = 0x7f0803c3;

  public static final int mz_stat_sys_download_anim35 = 0x7f0803c4;

  public static final int mz_stat_sys_download_anim36 = 0x7f0803c5;

  public static final int mz_stat_sys_download_anim37 = 0x7f0803c6;

  public static final int mz_stat_sys_download_anim38 = 0x7f0803c7;

  public static final int mz_stat_sys_download_anim39 = 0x7f0803c8;

  public static final int mz_stat_sys_download_anim4 = 0x7f0803c9;

  public static final int mz_stat_sys_download_anim5 = 0x7f0803ca;

  public static final int mz_stat_sys_download_anim6 = 0x7f0803cb;

  public static final int mz_stat_sys_download_anim7 = 0x7f0803cc;

  public static final int mz_stat_sys_download_anim8 = 0x7f0803cd;

  /**
   * Last download frame, index 0x3ce (974). 974 − 935 = 39, so the forty frames leave no gaps.
   */
  public static final int mz_stat_sys_download_anim9 = 0x7f0803ce;

  public static final int mz_stat_sys_download_arrow = 0x7f0803cf;

  public static final int mz_stat_sys_download_error = 0x7f0803d0;

  public static final int mz_stat_sys_download_upload_circle = 0x7f0803d1;

  public static final int mz_stat_sys_downloaded = 0x7f0803d2;

  public static final int mz_stat_sys_downloading = 0x7f0803d3;

  public static final int mz_stat_sys_downloading_pause = 0x7f0803d4;

  public static final int mz_stat_sys_installed = 0x7f0803d5;

  /**
   * Ten upload frames with single-digit suffixes. Here anim_n = 0x3d6 + n holds, so anim9 = 0x3df
   * (991).
   */
  public static final int mz_stat_sys_upload_anim0 = 0x7f0803d6;

  public static final int mz_stat_sys_upload_anim1 = 0x7f0803d7;

  public static final int mz_stat_sys_upload_anim2 = 0x7f0803d8;

  public static final int mz_stat_sys_upload_anim3 = 0x7f0803d9;

  public static final int mz_stat_sys_upload_anim4 = 0x7f0803da;

  public static final int mz_stat_sys_upload_anim5 = 0x7f0803db;

  public static final int mz_stat_sys_upload_anim6 = 0x7f0803dc;

  public static final int mz_stat_sys_upload_anim7 = 0x7f0803dd;

  public static final int mz_stat_sys_upload_anim8 = 0x7f0803de;

  public static final int mz_stat_sys_upload_anim9 = 0x7f0803df;

  public static final int mz_stat_sys_upload_arrow = 0x7f0803e0;

  public static final int mz_stat_sys_uploaded = 0x7f0803e1;

  public static final int mz_stat_sys_uploading = 0x7f0803e2;

  public static final int mz_stat_sys_warning = 0x7f0803e3;

  /**
   * Index 0x3e4. "status" follows every "stat_" name because '_' comes before 'u'.
   */
  public static final int mz_status_ic_data_usb = 0x7f0803e4;

  public static final int mz_status_ic_notify_sms_failed = 0x7f0803e5;

  public static final int mz_status_ic_notify_sync = 0x7f0803e6;

  public static final int mz_status_ic_notify_sync_error = 0x7f0803e7;

  public static final int mz_status_ic_warnning = 0x7f0803e8;

  public static final int mz_step_seekbar_thumb = 0x7f0803e9;

  public static final int mz_tab_background = 0x7f0803ea;

  public static final int mz_tab_ic_back_dark = 0x7f0803eb;

  public static final int mz_tab_ic_back_light = 0x7f0803ec;

  public static final int mz_tab_ic_collect_red = 0x7f0803ed;

  public static final int mz_tab_ic_praise_red = 0x7f0803ee;

  public static final int mz_tab_ic_refresh_stop_dark = 0x7f0803ef;

  public static final int mz_tab_indicator = 0x7f0803f0;

  public static final int mz_tab_selected = 0x7f0803f1;

  public static final int mz_tab_selected_color_blue = 0x7f0803f2;

  public static final int mz_text_cursor = 0x7f0803f3;

  public static final int mz_text_cursor_dark = 0x7f0803f4;

  public static final int mz_text_cursor_error_color = 0x7f0803f5;

  public static final int mz_text_input_layout_ic_clear = 0x7f0803f6;

  public static final int mz_text_select_handle_left = 0x7f0803f7;

  public static final int mz_text_select_handle_left_color_blue = 0x7f0803f8;

  public static final int mz_text_select_handle_left_drawable = 0x7f0803f9;

  public static final int mz_text_select_handle_right = 0x7f0803fa;

  public static final int mz_text_select_handle_right_color_blue = 0x7f0803fb;

  public static final int mz_text_select_handle_right_drawable = 0x7f0803fc;

  /**
   * Index 0x3fd. "textfield" follows the "text_" names because '_' comes before 'f'.
   */
  public static final int mz_textfield_default = 0x7f0803fd;

  public static final int mz_textfield_default_color_blue = 0x7f0803fe;

  public static final int mz_textfield_nocursor = 0x7f0803ff;

  public static final int mz_titlebar_background_bottom_color_blue = 0x7f080400;

  public static final int mz_titlebar_background_bottom_dark = 0x7f080401;

  public static final int mz_titlebar_background_bottom_divide_color_blue = 0x7f080402;

  public static final int mz_titlebar_background_bottom_divide_dark = 0x7f080403;

  public static final int mz_titlebar_background_bottom_divide_white = 0x7f080404;

  /**
   * Blank final set to 0x7f080405 (1029), between the literals ..._divide_white (0x404) and
   * ..._bottom_white (0x406).
   */
  public static final int mz_titlebar_background_bottom_translucent_polestar;

  public static final int mz_titlebar_background_bottom_white = 0x7f080406;

  public static final int mz_titlebar_background_bottom_white_polestar = 0x7f080407;

  /**
   * Index 0x408 (1032). It opens the mz_titlebar_ic_ names, which run to mz_titlebar_ic_world_dark
   * at 0x4d2 (1234).
   */
  public static final int mz_titlebar_ic_account = 0x7f080408;

  public static final int mz_titlebar_ic_add = 0x7f080409;

  public static final int mz_titlebar_ic_alarm_clock = 0x7f08040a;

  public static final int mz_titlebar_ic_amplification = 0x7f08040b;

  public static final int mz_titlebar_ic_amplification_dark = 0x7f08040c;

  public static final int mz_titlebar_ic_annex = 0x7f08040d;

  public static final int mz_titlebar_ic_annex_dark = 0x7f08040e;

  public static final int mz_titlebar_ic_back_dark = 0x7f08040f;

  public static final int mz_titlebar_ic_back_dark_normal = 0x7f080410;

  public static final int mz_titlebar_ic_back_light = 0x7f080411;

  /**
   * Blank final set to 0x7f080412 in the static block. It sorts directly after
   * mz_titlebar_ic_back_light (0x411), which is a prefix of it.
   */
  public static final int mz_titlebar_ic_back_light_polestar;

  public static final int mz_titlebar_ic_back_state_drawable = 0x7f080413;

  public static final int mz_titlebar_ic_birthday = 0x7f080414;

  public static final int mz_titlebar_ic_birthday_dark = 0x7f080415;

  public static final int mz_titlebar_ic_blacklist = 0x7f080416;

  public static final int mz_titlebar_ic_bluetooth = 0x7f080417;

  public static final int mz_titlebar_ic_bluetooth_dark = 0x7f080418;

  public static final int mz_titlebar_ic_body_sensor = 0x7f080419;

  public static final int mz_titlebar_ic_body_sensor_dark = 0x7f08041a;

  public static final int mz_titlebar_ic_bookmarks = 0x7f08041b;

  public static final int mz_titlebar_ic_bookmarks_dark = 0x7f08041c;

  public static final int mz_titlebar_ic_brightness = 0x7f08041d;

  public static final int mz_titlebar_ic_brightness_dark = 0x7f08041e;

  public static final int mz_titlebar_ic_cache_list = 0x7f08041f;

  public static final int mz_titlebar_ic_cache_list_dark = 0x7f080420;

  public static final int mz_titlebar_ic_calculator = 0x7f080421;

  public static final int mz_titlebar_ic_calculator_dark = 0x7f080422;

  public static final int mz_titlebar_ic_calendar = 0x7f080423;

  public static final int mz_titlebar_ic_calendar_dark = 0x7f080424;

  public static final int mz_titlebar_ic_camera = 0x7f080425;

  public static final int mz_titlebar_ic_cancel = 0x7f080426;

  public static final int mz_titlebar_ic_category = 0x7f080427;

  public static final int mz_titlebar_ic_clock = 0x7f080428;

  public static final int mz_titlebar_ic_cloud = 0x7f080429;

  public static final int mz_titlebar_ic_coin = 0x7f08042a;

  public static final int mz_titlebar_ic_coin_dark = 0x7f08042b;

  public static final int mz_titlebar_ic_collect = 0x7f08042c;

  public static final int mz_titlebar_ic_collect_dark = 0x7f08042d;

  public static final int mz_titlebar_ic_comments = 0x7f08042e;

  public static final int mz_titlebar_ic_comments_dark = 0x7f08042f;

  public static final int mz_titlebar_ic_computer = 0x7f080430;

  public static final int mz_titlebar_ic_computer_dark = 0x7f080431;

  public static final int mz_titlebar_ic_copy = 0x7f080432;

  public static final int mz_titlebar_ic_countdown = 0x7f080433;

  public static final int mz_titlebar_ic_countdown_dark = 0x7f080434;

  public static final int mz_titlebar_ic_dark = 0x7f080435;

  public static final int mz_titlebar_ic_dark_dark = 0x7f080436;

  public static final int mz_titlebar_ic_delete = 0x7f080437;

  public static final int mz_titlebar_ic_done = 0x7f080438;

  public static final int mz_titlebar_ic_download = 0x7f080439;

  public static final int mz_titlebar_ic_edit = 0x7f08043a;

  public static final int mz_titlebar_ic_exit = 0x7f08043b;

  public static final int mz_titlebar_ic_exit_dark = 0x7f08043c;

  public static final int mz_titlebar_ic_expression = 0x7f08043d;

  public static final int mz_titlebar_ic_expression_dark = 0x7f08043e;

  public static final int mz_titlebar_ic_favorite = 0x7f08043f;

  public static final int mz_titlebar_ic_features = 0x7f080440;

  public static final int mz_titlebar_ic_features_dark = 0x7f080441;

  public static final int mz_titlebar_ic_features_fold = 0x7f080442;

  public static final int mz_titlebar_ic_features_fold_dark = 0x7f080443;

  public static final int mz_titlebar_ic_filter = 0x7f080444;

  public static final int mz_titlebar_ic_filter_dark = 0x7f080445;

  public static final int mz_titlebar_ic_floating_window = 0x7f080446;

  public static final int mz_titlebar_ic_folder = 0x7f080447;

  public static final int mz_titlebar_ic_folder_dark = 0x7f080448;

  public static final int mz_titlebar_ic_forwarding = 0x7f080449;

  public static final int mz_titlebar_ic_forwarding_dark = 0x7f08044a;

  public static final int mz_titlebar_ic_found = 0x7f08044b;

  public static final int mz_titlebar_ic_found_dark = 0x7f08044c;

  public static final int mz_titlebar_ic_full_screen = 0x7f08044d;

  public static final int mz_titlebar_ic_full_screen_dark = 0x7f08044e;

  /**
   * The game icons use single digits 1 to 4, so character order matches numeric order. Only game_2
   * has no _dark variant in this list.
   */
  public static final int mz_titlebar_ic_game_1 = 0x7f08044f;

  public static final int mz_titlebar_ic_game_1_dark = 0x7f080450;

  public static final int mz_titlebar_ic_game_2 = 0x7f080451;

  public static final int mz_titlebar_ic_game_3 = 0x7f080452;

  public static final int mz_titlebar_ic_game_3_dark = 0x7f080453;

  public static final int mz_titlebar_ic_game_4 = 0x7f080454;

  public static final int mz_titlebar_ic_game_4_dark = 0x7f080455;

  public static final int mz_titlebar_ic_grid = 0x7f080456;

  public static final int mz_titlebar_ic_hidden_window = 0x7f080457;

  public static final int mz_titlebar_ic_hidden_window_dark = 0x7f080458;

  public static final int mz_titlebar_ic_historical = 0x7f080459;

  public static final int mz_titlebar_ic_historical_dark = 0x7f08045a;

  public static final int mz_titlebar_ic_home = 0x7f08045b;

  public static final int mz_titlebar_ic_home_dark = 0x7f08045c;

  public static final int mz_titlebar_ic_information = 0x7f08045d;

  public static final int mz_titlebar_ic_information_dark = 0x7f08045e;

  public static final int mz_titlebar_ic_instructions = 0x7f08045f;

  public static final int mz_titlebar_ic_keyboard = 0x7f080460;

  public static final int mz_titlebar_ic_keyboard_dark = 0x7f080461;

  public static final int mz_titlebar_ic_link = 0x7f080462;

  public static final int mz_titlebar_ic_link_dark = 0x7f080463;

  public static final int mz_titlebar_ic_list = 0x7f080464;

  public static final int mz_titlebar_ic_loan = 0x7f080465;

  public static final int mz_titlebar_ic_loan_dark = 0x7f080466;

  public static final int mz_titlebar_ic_local_video = 0x7f080467;

  public static final int mz_titlebar_ic_local_video_dark = 0x7f080468;

  public static final int mz_titlebar_ic_location_map = 0x7f080469;

  public static final int mz_titlebar_ic_lock = 0x7f08046a;

  public static final int mz_titlebar_ic_mail = 0x7f08046b;

  public static final int mz_titlebar_ic_manuscripts = 0x7f08046c;

  public static final int mz_titlebar_ic_members = 0x7f08046d;

  public static final int mz_titlebar_ic_members_dark = 0x7f08046e;

  public static final int mz_titlebar_ic_more = 0x7f08046f;

  public static final int mz_titlebar_ic_more_light = 0x7f080470;

  public static final int mz_titlebar_ic_move = 0x7f080471;

  public static final int mz_titlebar_ic_movie = 0x7f080472;

  public static final int mz_titlebar_ic_movie_dark = 0x7f080473;

  public static final int mz_titlebar_ic_mute = 0x7f080474;

  public static final int mz_titlebar_ic_narrow = 0x7f080475;

  public static final int mz_titlebar_ic_narrow_dark = 0x7f080476;

  public static final int mz_titlebar_ic_next = 0x7f080477;

  public static final int mz_titlebar_ic_next_dark = 0x7f080478;

  public static final int mz_titlebar_ic_no_pic = 0x7f080479;

  public static final int mz_titlebar_ic_no_pic_dark = 0x7f08047a;

  public static final int mz_titlebar_ic_off = 0x7f08047b;

  public static final int mz_titlebar_ic_off_dark = 0x7f08047c;

  public static final int mz_titlebar_ic_options = 0x7f08047d;

  public static final int mz_titlebar_ic_phone = 0x7f08047e;

  public static final int mz_titlebar_ic_photo = 0x7f08047f;

  public static final int mz_titlebar_ic_photo_dark = 0x7f080480;

  public static final int mz_titlebar_ic_placed_top = 0x7f080481;

  public static final int mz_titlebar_ic_play = 0x7f080482;

  public static final int mz_titlebar_ic_play_2 = 0x7f080483;

  public static final int mz_titlebar_ic_play_2_dark = 0x7f080484;

  public static final int mz_titlebar_ic_play_dark = 0x7f080485;

  public static final int mz_titlebar_ic_positioning = 0x7f080486;

  public static final int mz_titlebar_ic_praise = 0x7f080487;

  public static final int mz_titlebar_ic_praise_dark = 0x7f080488;

  public static final int mz_titlebar_ic_previous = 0x7f080489;

  public static final int mz_titlebar_ic_previous_dark = 0x7f08048a;

  public static final int mz_titlebar_ic_projection = 0x7f08048b;

  public static final int mz_titlebar_ic_projection_dark = 0x7f08048c;

  public static final int mz_titlebar_ic_protect = 0x7f08048d;

  public static final int mz_titlebar_ic_protect_dark = 0x7f08048e;

  public static final int mz_titlebar_ic_qr_code = 0x7f08048f;

  public static final int mz_titlebar_ic_qr_code_dark = 0x7f080490;

  public static final int mz_titlebar_ic_ranking = 0x7f080491;

  public static final int mz_titlebar_ic_ranking_dark = 0x7f080492;

  public static final int mz_titlebar_ic_read_mail = 0x7f080493;

  public static final int mz_titlebar_ic_read_mail_dark = 0x7f080494;

  public static final int mz_titlebar_ic_redo = 0x7f080495;

  public static final int mz_titlebar_ic_redo_dark = 0x7f080496;

  public static final int mz_titlebar_ic_refresh = 0x7f080497;

  public static final int mz_titlebar_ic_remind = 0x7f080498;

  /**
   * Four reply entries in character order: reply 0x499, reply_all 0x49a, reply_all_dark 0x49b,
   * reply_dark 0x49c.
   */
  public static final int mz_titlebar_ic_reply = 0x7f080499;

  public static final int mz_titlebar_ic_reply_all = 0x7f08049a;

  public static final int mz_titlebar_ic_reply_all_dark = 0x7f08049b;

  public static final int mz_titlebar_ic_reply_dark = 0x7f08049c;

  public static final int mz_titlebar_ic_return = 0x7f08049d;

  public static final int mz_titlebar_ic_return_dark = 0x7f08049e;

  /**
   * "save_web" (0x49f) sorts before "saved_web" (0x4a1) because '_' comes before 'd'.
   */
  public static final int mz_titlebar_ic_save_web = 0x7f08049f;

  public static final int mz_titlebar_ic_save_web_dark = 0x7f0804a0;

  public static final int mz_titlebar_ic_saved_web = 0x7f0804a1;

  public static final int mz_titlebar_ic_saved_web_dark = 0x7f0804a2;

  public static final int mz_titlebar_ic_scanning = 0x7f0804a3;

  public static final int mz_titlebar_ic_screen_rotation = 0x7f0804a4;

  public static final int mz_titlebar_ic_screen_rotation_dark = 0x7f0804a5;

  public static final int mz_titlebar_ic_search = 0x7f0804a6;

  public static final int mz_titlebar_ic_send = 0x7f0804a7;

  public static final int mz_titlebar_ic_send_dark = 0x7f0804a8;

  public static final int mz_titlebar_ic_setting = 0x7f0804a9;

  public static final int mz_titlebar_ic_share = 0x7f0804aa;

  public static final int mz_titlebar_ic_share_2 = 0x7f0804ab;

  public static final int mz_titlebar_ic_share_2_dark = 0x7f0804ac;

  /**
   * The shopping entries take 0x4ad to 0x4b0: shopping, shopping_cart, shopping_cart_dark,
   * shopping_dark.
   */
  public static final int mz_titlebar_ic_shopping = 0x7f0804ad;

  public static final int mz_titlebar_ic_shopping_cart = 0x7f0804ae;

  public static final int mz_titlebar_ic_shopping_cart_dark = 0x7f0804af;

  public static final int mz_titlebar_ic_shopping_dark = 0x7f0804b0;

  public static final int mz_titlebar_ic_sorting = 0x7f0804b1;

  public static final int mz_titlebar_ic_stopwatch = 0x7f0804b2;

  public static final int mz_titlebar_ic_stopwatch_dark = 0x7f0804b3;

  public static final int mz_titlebar_ic_storage = 0x7f0804b4;

  public static final int mz_titlebar_ic_storage_dark = 0x7f0804b5;

  public static final int mz_titlebar_ic_subscribe = 0x7f0804b6;

  public static final int mz_titlebar_ic_subscribe_dark = 0x7f0804b7;

  public static final int mz_titlebar_ic_suspend = 0x7f0804b8;

  public static final int mz_titlebar_ic_suspend_dark = 0x7f0804b9;

  public static final int mz_titlebar_ic_tab_unfold = 0x7f0804ba;

  public static final int mz_titlebar_ic_tab_unfold_capstyle = 0x7f0804bb;

  public static final int mz_titlebar_ic_tailoring = 0x7f0804bc;

  public static final int mz_titlebar_ic_text = 0x7f0804bd;

  public static final int mz_titlebar_ic_text_dark = 0x7f0804be;

  public static final int mz_titlebar_ic_theme = 0x7f0804bf;

  public static final int mz_titlebar_ic_theme_dark = 0x7f0804c0;

  public static final int mz_titlebar_ic_tool = 0x7f0804c1;

  public static final int mz_titlebar_ic_tool_dark = 0x7f0804c2;

  public static final int mz_titlebar_ic_toolkit = 0x7f0804c3;

  public static final int mz_titlebar_ic_toolkit_dark = 0x7f0804c4;

  public static final int mz_titlebar_ic_unlock = 0x7f0804c5;

  public static final int mz_titlebar_ic_upload = 0x7f0804c6;

  public static final int mz_titlebar_ic_video = 0x7f0804c7;

  public static final int mz_titlebar_ic_voice = 0x7f0804c8;

  public static final int mz_titlebar_ic_volume = 0x7f0804c9;

  public static final int mz_titlebar_ic_vpn = 0x7f0804ca;

  public static final int mz_titlebar_ic_vpn_dark = 0x7f0804cb;

  public static final int mz_titlebar_ic_welfare = 0x7f0804cc;

  public static final int mz_titlebar_ic_welfare_dark = 0x7f0804cd;

  public static final int mz_titlebar_ic_wifi = 0x7f0804ce;

  public static final int mz_titlebar_ic_window = 0x7f0804cf;

  public static final int mz_titlebar_ic_window_dark = 0x7f0804d0;

  public static final int mz_titlebar_ic_world = 0x7f0804d1;

  public static final int mz_titlebar_ic_world_dark = 0x7f0804d2;

  /**
   * Index 0x4d3. "pic_user" follows every "ic_" name in this group because 'p' comes after 'i'.
   */
  public static final int mz_titlebar_pic_user = 0x7f0804d3;

  public static final int mz_titlebar_search_layout_ic_delete_dark = 0x7f0804d4;

  public static final int mz_titlebar_search_layout_ic_delete_dark_normal = 0x7f0804d5;

  public static final int mz_titlebar_search_layout_ic_delete_light = 0x7f0804d6;

  public static final int mz_titlebar_search_layout_ic_delete_light_normal = 0x7f0804d7;

  public static final int mz_titlebar_search_layout_ic_voice_light = 0x7f0804d8;

  public static final int mz_titlebar_search_layout_ic_voice_light_normal = 0x7f0804d9;

  public static final int mz_titlebar_search_view_edittext_bg = 0x7f0804da;

  public static final int mz_titlebar_search_view_edittext_bg_f10 = 0x7f0804db;

  public static final int mz_titlebar_search_view_edittext_bg_immersive = 0x7f0804dc;

  public static final int mz_titlebar_search_view_edittext_soft_night_mode_bg = 0x7f0804dd;

  public static final int mz_toast_frame = 0x7f0804de;

  public static final int mz_toast_frame_dark = 0x7f0804df;

  public static final int mz_toast_frame_light = 0x7f0804e0;

  public static final int mz_toast_frame_light_state_drawable = 0x7f0804e1;

  public static final int mz_topbar_background = 0x7f0804e2;

  public static final int mz_topbar_dropdown_ic_arrow = 0x7f0804e3;

  public static final int mz_topbar_shadow_light = 0x7f0804e4;

  /**
   * The ten mz_vec_btn_checked_ entries run from 0x4e5 to 0x4ee. Each _color_blue variant directly
   * follows its plain name.
   */
  public static final int mz_vec_btn_checked_false_normal = 0x7f0804e5;

  public static final int mz_vec_btn_checked_false_normal_color_blue = 0x7f0804e6;

  public static final int mz_vec_btn_checked_false_to_true = 0x7f0804e7;

  public static final int mz_vec_btn_checked_false_to_true_color_blue = 0x7f0804e8;

  public static final int mz_vec_btn_checked_true_normal = 0x7f0804e9;

  public static final int mz_vec_btn_checked_true_normal_color_blue = 0x7f0804ea;

  public static final int mz_vec_btn_checked_true_normal_disabled = 0x7f0804eb;

  public static final int mz_vec_btn_checked_true_normal_disabled_color_blue = 0x7f0804ec;

  public static final int mz_vec_btn_checked_true_to_false = 0x7f0804ed;

  public static final int mz_vec_btn_checked_true_to_false_color_blue = 0x7f0804ee;

  public static final int mz_white_action_bar_background = 0x7f0804ef;

  /**
   * Blank final set to 0x7f0804f0 (1264) in the static block. It is the last mz_ entry before the
   * mzbackup_ names.
   */
  public static final int mz_wifi_icon;

  /**
   * Index 0x4f1 (1265). "mzbackup" follows every "mz_" name because '_' comes before 'b'. The
   * three-digit padding gives backup_n = 0x4f1 + n, so backup_053 = 0x4f1 + 0x35 = 0x526.
   */
  public static final int mzbackup_backup_000 = 0x7f0804f1;

  public static final int mzbackup_backup_001 = 0x7f0804f2;

  public static final int mzbackup_backup_002 = 0x7f0804f3;

  public static final int mzbackup_backup_003 = 0x7f0804f4;

  public static final int mzbackup_backup_004 = 0x7f0804f5;

  public static final int mzbackup_backup_005 = 0x7f0804f6;

  public static final int mzbackup_backup_006 = 0x7f0804f7;

  public static final int mzbackup_backup_007 = 0x7f0804f8;

  public static final int mzbackup_backup_008 = 0x7f0804f9;

  public static final int mzbackup_backup_009 = 0x7f0804fa;

  public static final int mzbackup_backup_010 = 0x7f0804fb;

  public static final int mzbackup_backup_011 = 0x7f0804fc;

  public static final int mzbackup_backup_012 = 0x7f0804fd;

  public static final int mzbackup_backup_013 = 0x7f0804fe;

  public static final int mzbackup_backup_014 = 0x7f0804ff;

  public static final int mzbackup_backup_015 = 0x7f080500;

  public static final int mzbackup_backup_016 = 0x7f080501;

  public static final int mzbackup_backup_017 = 0x7f080502;

  public static final int mzbackup_backup_018 = 0x7f080503;

  public static final int mzbackup_backup_019 = 0x7f080504;

  public static final int mzbackup_backup_020 = 0x7f080505;

  public static final int mzbackup_backup_021 = 0x7f080506;

  public static final int mzbackup_backup_022 = 0x7f080507;

  public static final int mzbackup_backup_023 = 0x7f080508;

  public static final int mzbackup_backup_024 = 0x7f080509;

  public static final int mzbackup_backup_025 = 0x7f08050a;

  public static final int mzbackup_backup_026 = 0x7f08050b;

  public static final int mzbackup_backup_027 = 0x7f08050c;

  public static final int mzbackup_backup_028 = 0x7f08050d;

  public static final int mzbackup_backup_029 = 0x7f08050e;

  public static final int mzbackup_backup_030 = 0x7f08050f;

  public static final int mzbackup_backup_031 = 0x7f080510;

  public static final int mzbackup_backup_032 = 0x7f080511;

  public static final int mzbackup_backup_033 = 0x7f080512;

  public static final int mzbackup_backup_034 = 0x7f080513;

  public static final int mzbackup_backup_035 = 0x7f080514;

  public static final int mzbackup_backup_036 = 0x7f080515;

  public static final int mzbackup_backup_037 = 0x7f080516;

  public static final int mzbackup_backup_038 = 0x7f080517;

  public static final int mzbackup_backup_039 = 0x7f080518;

  public static final int mzbackup_backup_040 = 0x7f080519;

  public static final int mzbackup_backup_041 = 0x7f08051a;

  public static final int mzbackup_backup_042 = 0x7f08051b;

  public static final int mzbackup_backup_043 = 0x7f08051c;

  public static final int mzbackup_backup_044 = 0x7f08051d;

  public static final int mzbackup_backup_045 = 0x7f08051e;

  public static final int mzbackup_backup_046 = 0x7f08051f;

  public static final int mzbackup_backup_047 = 0x7f080520;

  public static final int mzbackup_backup_048 = 0x7f080521;

  public static final int mzbackup_backup_049 = 0x7f080522;

  /**
   * By the formula above, backup_050 = 0x4f1 + 50 = 0x4f1 + 0x32 = 0x523. This matches the
   * literal.
   */
  public static final int mzbackup_backup_050 = 0x7f080523;

  public static final int mzbackup_backup_051 = 0x7f080524;

  public static final int mzbackup_backup_052 = 0x7f080525;

  public static final int mzbackup_backup_053 = 0x7f080526;

  /**
   * Blank final set to 0x7f080527 (1319). It follows backup_053 because digits sort before
   * letters.
   */
  public static final int mzbackup_backup_noti;

  public static final int mzbackup_backup_polestar = 0x7f080528;

  /**
   * Blank final set to 0x7f080529. The three mzbackup_ic_ blank finals take 0x529, 0x52a and 0x52b
   * in the static block.
   */
  public static final int mzbackup_ic_backup_launcher;

  public static final int mzbackup_ic_default_launcher;

  public static final int mzbackup_ic_failed;

  /**
   * Index 0x52c. It is the one literal mzbackup_ic_ entry, after the blank finals ..._failed at
   * 0x52b.
   */
  public static final int mzbackup_ic_waitting = 0x7f08052c;

  public static final int mzbackup_item_background = 0x7f08052d;

  public static final int mzbackup_loading = 0x7f08052e;

  public static final int mzbackup_notify_backup_ic = 0x7f08052f;

  public static final int mzbackup_oval_bg = 0x7f080530;

  /**
   * Eight rectangle backgrounds with single-digit suffixes, so rectangle_bg_n = 0x530 + n: 1 is
   * 0x531 and 8 is 0x538.
   */
  public static final int mzbackup_rectangle_bg_1 = 0x7f080531;

  public static final int mzbackup_rectangle_bg_2 = 0x7f080532;

  public static final int mzbackup_rectangle_bg_3 = 0x7f080533;

  public static final int mzbackup_rectangle_bg_4 = 0x7f080534;

  public static final int mzbackup_rectangle_bg_5 = 0x7f080535;

  public static final int mzbackup_rectangle_bg_6 = 0x7f080536;

  public static final int mzbackup_rectangle_bg_7 = 0x7f080537;

  public static final int mzbackup_rectangle_bg_8 = 0x7f080538;

  public static final int mzuc_stat_sys_update = 0x7f080539;

  public static final int navigation_empty_icon = 0x7f08053a;

  public static final int notice_background = 0x7f08053b;

  /**
   * Index 0x53c. "notification" follows "notice" because 'f' comes after 'c' at the fifth
   * character.
   */
  public static final int notification_action_background = 0x7f08053c;

  public static final int notification_bg = 0x7f08053d;

  public static final int notification_bg_low = 0x7f08053e;

  public static final int notification_bg_low_normal = 0x7f08053f;

  public static final int notification_bg_low_pressed = 0x7f080540;

  public static final int notification_bg_normal = 0x7f080541;

  public static final int notification_bg_normal_pressed = 0x7f080542;

  public static final int notification_icon_background = 0x7f080543;

  /**
   * Blank final set to 0x7f080544. The failed, finish and running status entries take 0x544 to
   * 0x546 in the static block.
   */
  public static final int notification_statusbar_failed;

  public static final int notification_statusbar_finish;

  public static final int notification_statusbar_running;

  public static final int notification_template_icon_bg = 0x7f080547;

  public static final int notification_template_icon_low_bg = 0x7f080548;

  public static final int notification_tile_bg = 0x7f080549;

  /**
   * Index 0x54a. "notify" follows every "notification" name because 'y' comes after 'i'.
   */
  public static final int notify_panel_notification_icon_bg = 0x7f08054a;

  public static final int open_permission = 0x7f08054b;

  public static final int phone_recycle = 0x7f080551;

  public static final int policy_mz_ic_empty_view_no_network = 0x7f080552;

  public static final int preference_list_divider_material = 0x7f080553;

  public static final int press_anim_background_4dp = 0x7f080554;

  public static final int recommend_praise = 0x7f080555;

  public static final int recover_done = 0x7f080556;

  /**
   * Blank final set to 0x7f080557, one above recover_done (0x556), whose name is a prefix of this
   * one.
   */
  public static final int recover_done_polestar;

  public static final int reflesh_off = 0x7f080558;

  public static final int reflesh_on = 0x7f080559;

  /**
   * First of eighty-six frames, index 0x55a (1370). The suffixes are not padded, so rocket_0 + 2
   * gives rocket_10 (0x55c), not rocket_2.
   */
  public static final int rocket_0 = 0x7f08055a;

  public static final int rocket_1 = 0x7f08055b;

  /**
   * Index 0x55c (1372), two above rocket_0. rocket_1 is the only name between them.
   */
  public static final int rocket_10 = 0x7f08055c;

  public static final int rocket_11 = 0x7f08055d;

  public static final int rocket_12 = 0x7f08055e;

  public static final int rocket_13 = 0x7f08055f;

  public static final int rocket_14 = 0x7f080560;

  public static final int rocket_15 = 0x7f080561;

  public static final int rocket_16 = 0x7f080562;

  public static final int rocket_17 = 0x7f080563;

  public static final int rocket_18 = 0x7f080564;

  public static final int rocket_19 = 0x7f080565;

  /**
   * Index 0x566 (1382), twelve above rocket_0. rocket_1 and rocket_10 through rocket_19 come
   * first.
   */
  public static final int rocket_2 = 0x7f080566;

  public static final int rocket_20 = 0x7f080567;

  public static final int rocket_21 = 0x7f080568;

  public static final int rocket_22 = 0x7f080569;

  public static final int rocket_23 = 0x7f08056a;

  public static final int rocket_24 = 0x7f08056b;

  public static final int rocket_25 = 0x7f08056c;

  public static final int rocket_26 = 0x7f08056d;

  public static final int rocket_27 = 0x7f08056e;

  public static final int rocket_28 = 0x7f08056f;

  public static final int rocket_29 = 0x7f080570;

  public static final int rocket_3 = 0x7f080571;

  public static final int rocket_30 = 0x7f080572;

  public static final int rocket_31 = 0x7f080573;

  public static final int rocket_32 = 0x7f080574;

  public static final int rocket_33 = 0x7f080575;

  public static final int rocket_34 = 0x7f080576;

  public static final int rocket_35 = 0x7f080577;

  public static final int rocket_36 = 0x7f080578;

  public static final int rocket_37 = 0x7f080579;

  public static final int rocket_38 = 0x7f08057a;

  public static final int rocket_39 = 0x7f08057b;

  public static final int rocket_4 = 0x7f08057c;

  public static final int rocket_40 = 0x7f08057d;

  public static final int rocket_41 = 0x7f08057e;

  public static final int rocket_42 = 0x7f08057f;

  public static final int rocket_43 = 0x7f080580;

  public static final int rocket_44 = 0x7f080581;

  public static final int rocket_45 = 0x7f080582;

  public static final int rocket_46 = 0x7f080583;

  public static final int rocket_47 = 0x7f080584;

  public static final int rocket_48 = 0x7f080585;

  public static final int rocket_49 = 0x7f080586;

  public static final int rocket_5 = 0x7f080587;

  public static final int rocket_50 = 0x7f080588;

  public static final int rocket_51 = 0x7f080589;

  public static final int rocket_52 = 0x7f08058a;

  public static final int rocket_53 = 0x7f08058b;

  public static final int rocket_54 = 0x7f08058c;

  public static final int rocket_55 = 0x7f08058d;

  public static final int rocket_56 = 0x7f08058e;

  public static final int rocket_57 = 0x7f08058f;

  public static final int rocket_58 = 0x7f080590;

  public static final int rocket_59 = 0x7f080591;

  public static final int rocket_6 = 0x7f080592;

  public static final int rocket_60 = 0x7f080593;

  public static final int rocket_61 = 0x7f080594;

  public static final int rocket_62 = 0x7f080595;

  public static final int rocket_63 = 0x7f080596;

  public static final int rocket_64 = 0x7f080597;

  public static final int rocket_65 = 0x7f080598;

  public static final int rocket_66 = 0x7f080599;

  public static final int rocket_67 = 0x7f08059a;

  public static final int rocket_68 = 0x7f08059b;

  public static final int rocket_69 = 0x7f08059c;

  public static final int rocket_7 = 0x7f08059d;

  public static final int rocket_70 = 0x7f08059e;

  public static final int rocket_71 = 0x7f08059f;

  public static final int rocket_72 = 0x7f0805a0;

  public static final int rocket_73 = 0x7f0805a1;

  public static final int rocket_74 = 0x7f0805a2;

  public static final int rocket_75 = 0x7f0805a3;

  public static final int rocket_76 = 0x7f0805a4;

  public static final int rocket_77 = 0x7f0805a5;

  public static final int rocket_78 = 0x7f0805a6;

  public static final int rocket_79 = 0x7f0805a7;

  public static final int rocket_8 = 0x7f0805a8;

  public static final int rocket_80 = 0x7f0805a9;

  public static final int rocket_81 = 0x7f0805aa;

  public static final int rocket_82 = 0x7f0805ab;

  public static final int rocket_83 = 0x7f0805ac;

  public static final int rocket_84 = 0x7f0805ad;

  public static final int rocket_85 = 0x7f0805ae;

  /**
   * Last frame, index 0x5af (1455). 1455 − 1370 + 1 = 86 frames, numbered 0 through 85.
   */
  public static final int rocket_9 = 0x7f0805af;

  /**
   * Blank final set to 0x7f0805b0 (1456) in the static block. It follows rocket_9 because the
   * digit '9' comes before the letter 'a'.
   */
  public static final int rocket_anim_list;

  /**
   * Index 0x5b1. "s_thumb" comes before "screen" because '_' comes before 'c'.
   */
  public static final int s_thumb = 0x7f0805b1;

  /**
   * Blank final set to 0x7f0805b2. Its partner screen_on is set to 0x5b3, the largest value the
   * static block assigns.
   */
  public static final int screen_off;

  public static final int screen_on;

  public static final int scrollbar_thumb = 0x7f0805b4;

  public static final int scrollbar_track = 0x7f0805b5;

  /**
   * The three select_ backgrounds take 0x5b6 to 0x5b8 in the order android, iphone, meizu.
   */
  public static final int select_android_background = 0x7f0805b6;

  public static final int select_iphone_backgroud = 0x7f0805b7;

  public static final int select_meizu_backgroud = 0x7f0805b8;

  public static final int shape_setup_passby = 0x7f0805b9;

  public static final int shape_setup_retry = 0x7f0805ba;

  public static final int start_window_backgound = 0x7f0805bb;

  public static final int temp_high = 0x7f0805bc;

  public static final int test_level_drawable = 0x7f0805bd;

  public static final int thumb = 0x7f0805be;

  public static final int thumb_drawable = 0x7f0805bf;

  /**
   * The dark and light tooltip frames take 0x5c0 and 0x5c1.
   */
  public static final int tooltip_frame_dark = 0x7f0805c0;

  public static final int tooltip_frame_light = 0x7f0805c1;

  public static final int vector_drawable_mz_arrow = 0x7f0805c2;

  /**
   * The highest identifier in the class, index 0x5c3 (1475). The literals and static-block values
   * together cover 57 to 1475.
   */
  public static final int vector_drawable_mz_delete = 0x7f0805c3;

  static {
    // Runs once when this class is initialized and assigns each blank final declared above. The
    // assignments go in rising order from 0x88 to 0x5b3. Java requires each blank final to be
    // assigned exactly once, so a new blank final needs exactly one line here or the class will
    // not compile. When another class first reads one of these fields, this block runs before the
    // value is returned.
    action_app = 0x7f080088;
    action_app_data = 0x7f080089;
    action_app_detail_laucher = 0x7f08008a;
    action_calllog = 0x7f08008c;
    action_contact = 0x7f08008d;
    action_document = 0x7f08008e;
    action_file = 0x7f08008f;
    action_file_detail = 0x7f080090;
    action_image = 0x7f080091;
    // Skips 0x92 because that index belongs to the literal action_menu_split_background_8dp
    // declared above. Likewise 0x98 is skipped for action_status_expand_flag.
    action_micromsg = 0x7f080093;
    action_mms = 0x7f080094;
    action_music = 0x7f080095;
    action_safebox = 0x7f080096;
    action_settings = 0x7f080097;
    action_status_failed = 0x7f080099;
    action_status_pendding = 0x7f08009a;
    action_status_success = 0x7f08009b;
    action_video = 0x7f08009c;
    apk_update_complete = 0x7f08009f;
    backup_record_top_icon = 0x7f0800a6;
    // The three buttom variants and the two file variants take 0xc1 through 0xc5 in a row,
    // matching their sorted positions among the declarations.
    dir_change_buttom_tip_view = 0x7f0800c1;
    dir_change_buttom_tip_view_en = 0x7f0800c2;
    dir_change_buttom_tip_view_zht = 0x7f0800c3;
    dir_change_file_tip_view = 0x7f0800c4;
    dir_change_file_tip_view_en = 0x7f0800c5;
    dm_action_interrupt = 0x7f0800c9;
    dm_action_normal = 0x7f0800ca;
    // Fills 0x109, between two literals: dm_empty_view_no_network at 0x108 and dm_main_faq at
    // 0x10a.
    dm_liteos_header = 0x7f080109;
    ic_launcher_foreground = 0x7f080129;
    icloud_login_pwd_eye = 0x7f080145;
    icloud_login_pwd_hide = 0x7f080146;
    migration_folder_background = 0x7f0801ce;
    migration_notification = 0x7f0801d0;
    migration_notification_small = 0x7f0801d1;
    migration_sender_code_box = 0x7f0801d3;
    mz_clock_icon = 0x7f080277;
    // These fourteen _small values, from 0x2c9 to 0x2ea, interleave with the literal _big entries
    // declared above. nas_small and usb_small are absent from this list because they have
    // literals.
    mz_ic_list_app_small = 0x7f0802c9;
    mz_ic_list_bin_small = 0x7f0802ca;
    mz_ic_list_doc_small = 0x7f0802cc;
    mz_ic_list_html_small = 0x7f0802ce;
    mz_ic_list_movie_small = 0x7f0802d6;
    mz_ic_list_music_small = 0x7f0802d8;
    mz_ic_list_pdf_small = 0x7f0802db;
    mz_ic_list_photo_small = 0x7f0802dd;
    mz_ic_list_ppt_small = 0x7f0802df;
    mz_ic_list_txt_small = 0x7f0802e2;
    mz_ic_list_unknow_small = 0x7f0802e4;
    mz_ic_list_vcf_small = 0x7f0802e6;
    mz_ic_list_xls_small = 0x7f0802e8;
    mz_ic_list_zip_small = 0x7f0802ea;
    mz_progressloading_success_color_blue = 0x7f08035b;
    // Fills 0x405 inside the run of literal titlebar background entries.
    mz_titlebar_background_bottom_translucent_polestar = 0x7f080405;
    mz_titlebar_ic_back_light_polestar = 0x7f080412;
    mz_wifi_icon = 0x7f0804f0;
    mzbackup_backup_noti = 0x7f080527;
    mzbackup_ic_backup_launcher = 0x7f080529;
    mzbackup_ic_default_launcher = 0x7f08052a;
    mzbackup_ic_failed = 0x7f08052b;
    notification_statusbar_failed = 0x7f080544;
    notification_statusbar_finish = 0x7f080545;
    notification_statusbar_running = 0x7f080546;
    recover_done_polestar = 0x7f080557;
    // Assigns 0x5b0, one above the last rocket frame, rocket_9 at 0x5af.
    rocket_anim_list = 0x7f0805b0;
    screen_off = 0x7f0805b2;
    // The final assignment, 0x5b3. It is the largest value the static block gives and lies below
    // vector_drawable_mz_delete's 0x5c3.
    screen_on = 0x7f0805b3;
  }
}
