/*
 * Maps 180 names to fixed int identifiers as public static final constants, with no methods or
 * mutable state. Every value has upper half 0x7f08, which sets it apart from the 0x7f01, 0x7f02
 * and 0x7f05 upper halves of R$anim, R$animator and R$bool, so a drawable identifier never equals
 * one of theirs. Names are declared alphabetically and the low halves rise strictly with them,
 * from 0x0039 to 0x05c1, which keeps every value unique. The numbering runs in contiguous
 * stretches broken by gaps, and nothing here derives an identifier from its position.
 */
package com.ixnelia.obmevo.migration;

/**
 * Final, so it cannot be extended; every member is static and is read as R$drawable.name without
 * an instance.
 */
public final class R$drawable {
    /**
     * Lowest value: the low half 0x0039 is 57, so the full identifier is 2130706432 + 524288 + 57
     * = 2131230777. As a compile-time constant it is copied into each reading class, so a changed
     * number takes effect there only after recompiling. From here the low halves run without a gap
     * through 0x0087, 79 constants in a row.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080039;
    public static final int abc_action_bar_item_background_material = 0x7f08003a;
    public static final int abc_btn_borderless_material = 0x7f08003b;
    public static final int abc_btn_check_material = 0x7f08003c;
    public static final int abc_btn_check_material_anim = 0x7f08003d;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08003e;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08003f;
    public static final int abc_btn_colored_material = 0x7f080040;
    public static final int abc_btn_default_mtrl_shape = 0x7f080041;
    public static final int abc_btn_radio_material = 0x7f080042;
    public static final int abc_btn_radio_material_anim = 0x7f080043;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080044;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080045;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080046;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080047;
    public static final int abc_cab_background_internal_bg = 0x7f080048;
    public static final int abc_cab_background_top_material = 0x7f080049;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08004a;
    public static final int abc_control_background_material = 0x7f08004b;
    public static final int abc_dialog_material_background = 0x7f08004c;
    public static final int abc_edit_text_material = 0x7f08004d;
    public static final int abc_ic_ab_back_material = 0x7f08004e;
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
    public static final int abc_list_divider_material = 0x7f08005d;
    public static final int abc_list_divider_mtrl_alpha = 0x7f08005e;
    public static final int abc_list_focused_holo = 0x7f08005f;
    public static final int abc_list_longpressed_holo = 0x7f080060;
    public static final int abc_list_pressed_holo_dark = 0x7f080061;
    public static final int abc_list_pressed_holo_light = 0x7f080062;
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
    public static final int abc_vector_test = 0x7f080087;
    /**
     * The low half jumps from 0x0087 to 0x00a1, leaving the 25 values 0x0088 through 0x00a0
     * without a constant; identifiers stay unique but are not dense.
     */
    public static final int avd_hide_password = 0x7f0800a1;
    public static final int avd_show_password = 0x7f0800a2;
    /**
     * Nine values, 0x00a3 through 0x00ab, are skipped; the next eight constants then run
     * contiguously to 0x00b3.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f0800ac;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800ad;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f0800ae;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800af;
    public static final int btn_radio_off_mtrl = 0x7f0800b0;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800b1;
    public static final int btn_radio_on_mtrl = 0x7f0800b2;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800b3;
    /**
     * Five values, 0x00b4 through 0x00b8, are skipped; this run covers 0x00b9 to 0x00bd.
     */
    public static final int design_fab_background = 0x7f0800b9;
    public static final int design_ic_visibility = 0x7f0800ba;
    public static final int design_ic_visibility_off = 0x7f0800bb;
    public static final int design_password_eye = 0x7f0800bc;
    public static final int design_snackbar_background = 0x7f0800bd;
    /**
     * The numbering leaps from 0x00bd to 0x0117, so the 89 values 0x00be through 0x0116 have no
     * constant in this class.
     */
    public static final int ic_arrow_back_black_24 = 0x7f080117;
    /**
     * Nine values, 0x0118 through 0x0120, sit between this and the line above; the next value
     * follows this one directly.
     */
    public static final int ic_clear_black_24 = 0x7f080121;
    public static final int ic_clock_black_24dp = 0x7f080122;
    /**
     * Four values, 0x0123 through 0x0126, are skipped.
     */
    public static final int ic_keyboard_black_24dp = 0x7f080127;
    /**
     * Two values, 0x0128 and 0x0129, are skipped; three constants then run in a row to 0x012c.
     */
    public static final int ic_m3_chip_check = 0x7f08012a;
    public static final int ic_m3_chip_checked_circle = 0x7f08012b;
    public static final int ic_m3_chip_close = 0x7f08012c;
    /**
     * One value, 0x012d, is skipped; the next four run from 0x012e to 0x0131.
     */
    public static final int ic_mtrl_checked_circle = 0x7f08012e;
    public static final int ic_mtrl_chip_checked_black = 0x7f08012f;
    public static final int ic_mtrl_chip_checked_circle = 0x7f080130;
    public static final int ic_mtrl_chip_close_circle = 0x7f080131;
    /**
     * A single value, 0x0132, is left without a constant before this one.
     */
    public static final int ic_search_black_24 = 0x7f080133;
    /**
     * From 0x0133 the low half jumps to 0x0166, past 50 values, then runs unbroken for 21
     * constants to 0x017a at the last material_ic entry.
     */
    public static final int m3_appbar_background = 0x7f080166;
    public static final int m3_avd_hide_password = 0x7f080167;
    public static final int m3_avd_show_password = 0x7f080168;
    public static final int m3_password_eye = 0x7f080169;
    public static final int m3_popupmenu_background_overlay = 0x7f08016a;
    public static final int m3_radiobutton_ripple = 0x7f08016b;
    public static final int m3_selection_control_ripple = 0x7f08016c;
    public static final int m3_tabs_background = 0x7f08016d;
    public static final int m3_tabs_line_indicator = 0x7f08016e;
    public static final int m3_tabs_rounded_line_indicator = 0x7f08016f;
    public static final int m3_tabs_transparent_background = 0x7f080170;
    /**
     * Sorting by character code puts every m3_ name before material_, since '3' (0x33) is below
     * 'a' (0x61), and the values follow that order: 0x0170 on the line above, then 0x0171.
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
     * After 0x017a the low half jumps to 0x01d4, skipping 89 values; from here 37 constants run
     * contiguously to 0x01f8.
     */
    public static final int mtrl_bottomsheet_drag_handle = 0x7f0801d4;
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
    public static final int mtrl_tabs_default_indicator = 0x7f0801f8;
    /**
     * The widest gap in the class: 0x01f8 jumps to 0x053a, skipping the 833 values 0x01f9 through
     * 0x0539. The low half still fits in 16 bits, so the upper half stays 0x7f08.
     */
    public static final int navigation_empty_icon = 0x7f08053a;
    /**
     * One value, 0x053b, is skipped; the notification_ names then take eight contiguous values,
     * 0x053c through 0x0543.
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
     * Three values, 0x0544 through 0x0546, are skipped; the next four run from 0x0547 to 0x054a.
     */
    public static final int notification_template_icon_bg = 0x7f080547;
    public static final int notification_template_icon_low_bg = 0x7f080548;
    public static final int notification_tile_bg = 0x7f080549;
    public static final int notify_panel_notification_icon_bg = 0x7f08054a;
    /**
     * The low half jumps from 0x054a to 0x05bd, skipping the 114 values 0x054b through 0x05bc.
     */
    public static final int test_level_drawable = 0x7f0805bd;
    /**
     * Two values, 0x05be and 0x05bf, are skipped before the final pair.
     */
    public static final int tooltip_frame_dark = 0x7f0805c0;
    /**
     * Highest value in the class: the low half 0x05c1 is 1473, so the identifier is 2131230720 +
     * 1473 = 2131232193, still below 2^31 and therefore a positive int.
     */
    public static final int tooltip_frame_light = 0x7f0805c1;
}
