/*
 * Holds the integer ids of drawable resources as public int constants, one per name. Java code can
 * pass one of these readable fields to an Android call that takes a drawable id, such as
 * Context.getDrawable, Resources.getDrawable or ImageView.setImageResource, and the framework
 * looks that number up in the app's packaged resource table. No data passes between the members
 * and no call order applies. Each field is a compile-time constant, so the Java language copies
 * its value into every class that reads it. A value changed here therefore reaches a caller only
 * after that caller is compiled again against this class.
 */
package com.meizu.colorthemes;

/**
 * The class is final and has only static fields, so nothing needs an instance and no subclass can
 * add or hide ids. It has 685 fields, one per line. Their values rise strictly from each line to
 * the next, so no two fields share an id. All of them lie between 2131230777 and 2131232193 and
 * share the upper sixteen bits 0x7F08. For example, 2131230720 is exactly 0x7F080000, and every
 * value here minus that base stays below 0x10000.
 */
public final class R$drawable {
   /**
    * Read as hex, 2131230777 is 0x7F080039. In Android's resource id layout, the top byte 0x7F is
    * the package byte, the next byte 0x08 is the type byte, and the low sixteen bits 0x0039 are
    * the entry within that type. Subtracting the shared base gives the entry directly: 2131230777
    * minus 2131230720 is 57, which is 0x39. A value here works only if the packaged resource table
    * holds a drawable under exactly this number.
    */
   public static final int abc_ab_share_pack_mtrl_alpha = 2131230777;
   /**
    * From this line through abc_vector_test the ids climb by exactly one per line, from 2131230777
    * up to 2131230855. That is 79 values for 79 fields. This run lets a reader spot a mistyped
    * value by comparing it with its neighbours. Code must still name the field instead of adding
    * offsets, because later blocks do not keep this spacing.
    */
   public static final int abc_action_bar_item_background_material = 2131230778;
   public static final int abc_btn_borderless_material = 2131230779;
   public static final int abc_btn_check_material = 2131230780;
   public static final int abc_btn_check_material_anim = 2131230781;
   /**
    * Neighbouring fields such as these two differ by one, 2131230782 and 2131230783, and both
    * resolve in the table. A typo that picks the neighbour still compiles and still loads a
    * drawable without any exception. The mistake shows only as a different image on screen, so
    * check the field name instead of relying on a crash.
    */
   public static final int abc_btn_check_to_on_mtrl_000 = 2131230782;
   public static final int abc_btn_check_to_on_mtrl_015 = 2131230783;
   public static final int abc_btn_colored_material = 2131230784;
   public static final int abc_btn_default_mtrl_shape = 2131230785;
   public static final int abc_btn_radio_material = 2131230786;
   public static final int abc_btn_radio_material_anim = 2131230787;
   public static final int abc_btn_radio_to_on_mtrl_000 = 2131230788;
   public static final int abc_btn_radio_to_on_mtrl_015 = 2131230789;
   /**
    * The entry part is the low sixteen bits. 2131230790 minus the base 2131230720 is 70, hex 0x46,
    * and the next field gives 71, hex 0x47. The entry part holds at most 0xFFFF, 65535. Adding
    * 65536 to the base would change the 0x08 type byte. The largest entry in this class, 1473, is
    * far below that limit.
    */
   public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230790;
   public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230791;
   public static final int abc_cab_background_internal_bg = 2131230792;
   public static final int abc_cab_background_top_material = 2131230793;
   public static final int abc_cab_background_top_mtrl_alpha = 2131230794;
   public static final int abc_control_background_material = 2131230795;
   public static final int abc_dialog_material_background = 2131230796;
   public static final int abc_edit_text_material = 2131230797;
   public static final int abc_ic_ab_back_material = 2131230798;
   public static final int abc_ic_arrow_drop_right_black_24dp = 2131230799;
   public static final int abc_ic_clear_material = 2131230800;
   public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230801;
   public static final int abc_ic_go_search_api_material = 2131230802;
   public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230803;
   public static final int abc_ic_menu_cut_mtrl_alpha = 2131230804;
   public static final int abc_ic_menu_overflow_material = 2131230805;
   public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230806;
   public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230807;
   public static final int abc_ic_menu_share_mtrl_alpha = 2131230808;
   public static final int abc_ic_search_api_material = 2131230809;
   public static final int abc_ic_voice_search_api_material = 2131230810;
   /**
    * Resources.getResourceEntryName(2131230811) reads the name stored in the table for that id,
    * not the name of this field. If the two disagree, the table and this class were not made from
    * the same resources. Code that logs or compares names should keep that in mind.
    */
   public static final int abc_item_background_holo_dark = 2131230811;
   public static final int abc_item_background_holo_light = 2131230812;
   public static final int abc_list_divider_material = 2131230813;
   public static final int abc_list_divider_mtrl_alpha = 2131230814;
   public static final int abc_list_focused_holo = 2131230815;
   public static final int abc_list_longpressed_holo = 2131230816;
   public static final int abc_list_pressed_holo_dark = 2131230817;
   public static final int abc_list_pressed_holo_light = 2131230818;
   /**
    * Resources.getIdentifier with a name and the type drawable searches the resource table at run
    * time and ignores this class. It returns 0 when no entry matches. Comparing its result for
    * this name with the constant 2131230819 is one way to confirm that the running table and this
    * class agree.
    */
   public static final int abc_list_selector_background_transition_holo_dark = 2131230819;
   public static final int abc_list_selector_background_transition_holo_light = 2131230820;
   public static final int abc_list_selector_disabled_holo_dark = 2131230821;
   public static final int abc_list_selector_disabled_holo_light = 2131230822;
   public static final int abc_list_selector_holo_dark = 2131230823;
   public static final int abc_list_selector_holo_light = 2131230824;
   public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230825;
   public static final int abc_popup_background_mtrl_mult = 2131230826;
   /**
    * Every value is a positive int well under Integer.MAX_VALUE, 2147483647, because the top byte
    * 0x7F is below 0x80 and the sign bit stays clear. A check such as id != 0 holds for each field
    * here. Android reserves 0 as the null resource id (Resources.ID_NULL), so none of these
    * constants can be mistaken for "no drawable".
    */
   public static final int abc_ratingbar_indicator_material = 2131230827;
   public static final int abc_ratingbar_material = 2131230828;
   public static final int abc_ratingbar_small_material = 2131230829;
   public static final int abc_scrubber_control_off_mtrl_alpha = 2131230830;
   public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230831;
   public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230832;
   public static final int abc_scrubber_primary_mtrl_alpha = 2131230833;
   public static final int abc_scrubber_track_mtrl_alpha = 2131230834;
   public static final int abc_seekbar_thumb_material = 2131230835;
   public static final int abc_seekbar_tick_mark_material = 2131230836;
   public static final int abc_seekbar_track_material = 2131230837;
   /**
    * Reflection reads the live value: getField with this field's name on this class, followed by
    * getInt(null), returns 2131230838. Code compiled against an earlier copy of the class keeps
    * the number it inlined. After a value changes, a reflective read and a direct field reference
    * can therefore disagree until callers are compiled again.
    */
   public static final int abc_spinner_mtrl_am_alpha = 2131230838;
   public static final int abc_spinner_textfield_background_material = 2131230839;
   public static final int abc_star_black_48dp = 2131230840;
   public static final int abc_star_half_black_48dp = 2131230841;
   public static final int abc_switch_thumb_material = 2131230842;
   public static final int abc_switch_track_mtrl_alpha = 2131230843;
   public static final int abc_tab_indicator_material = 2131230844;
   public static final int abc_tab_indicator_mtrl_alpha = 2131230845;
   public static final int abc_text_cursor_material = 2131230846;
   /**
    * Each field is a constant expression and every value is distinct, so any of them can serve as
    * a case label in a switch on an int id. Several can share one switch without a duplicate-label
    * compile error.
    */
   public static final int abc_text_select_handle_left_mtrl = 2131230847;
   public static final int abc_text_select_handle_middle_mtrl = 2131230848;
   public static final int abc_text_select_handle_right_mtrl = 2131230849;
   public static final int abc_textfield_activated_mtrl_alpha = 2131230850;
   public static final int abc_textfield_default_mtrl_alpha = 2131230851;
   public static final int abc_textfield_search_activated_mtrl_alpha = 2131230852;
   public static final int abc_textfield_search_default_mtrl_alpha = 2131230853;
   public static final int abc_textfield_search_material = 2131230854;
   public static final int abc_vector_test = 2131230855;
   /**
    * The sequence jumps by four here, from 2131230855 to 2131230859, so the ids in this class are
    * not consecutive overall. An id must always come from its named field and never from a
    * neighbour plus an offset. Otherwise the result can land on a number that this class does not
    * list.
    */
   public static final int action_bar_capsure_tab_view_background = 2131230859;
   public static final int action_menu_split_background_8dp = 2131230866;
   public static final int avd_hide_password = 2131230881;
   public static final int avd_show_password = 2131230882;
   /**
    * Nothing in this class links fields whose names look like a pair, such as these two with ids
    * 2131230883 and 2131230884. Code that switches between such drawables has to keep its own
    * state and choose the field itself.
    */
   public static final int back_home_off = 2131230883;
   public static final int back_home_on = 2131230884;
   /**
    * These eight fields run without a break from 2131230892 to 2131230899, entries 0xAC through
    * 0xB3. The next field, at 2131230903, jumps by four.
    */
   public static final int btn_checkbox_checked_mtrl = 2131230892;
   public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230893;
   public static final int btn_checkbox_unchecked_mtrl = 2131230894;
   public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230895;
   public static final int btn_radio_off_mtrl = 2131230896;
   public static final int btn_radio_off_to_on_mtrl_animation = 2131230897;
   public static final int btn_radio_on_mtrl = 2131230898;
   public static final int btn_radio_on_to_off_mtrl_animation = 2131230899;
   public static final int circle_blue_shape = 2131230903;
   public static final int circle_white_shape = 2131230904;
   /**
    * The five design_ fields take 2131230905 through 2131230909 in order, directly after the two
    * circle fields at 2131230903 and 2131230904.
    */
   public static final int design_fab_background = 2131230905;
   public static final int design_ic_visibility = 2131230906;
   public static final int design_ic_visibility_off = 2131230907;
   public static final int design_password_eye = 2131230908;
   public static final int design_snackbar_background = 2131230909;
   /**
    * A jump of 80 separates 2131230909 from 2131230989, entry 0xBD to entry 0x10D. This is the
    * first place where the entry part passes 0xFF and uses its upper byte. Code that masks ids to
    * one byte would confuse these entries with lower ones.
    */
   public static final int fastscroller_letterbar_dark_press = 2131230989;
   public static final int fastscroller_letterbar_dark_unpress = 2131230990;
   public static final int fastscroller_letterbar_lightblack = 2131230991;
   public static final int fastscroller_letterbar_lightwhite = 2131230992;
   public static final int fastscroller_letterbar_white = 2131230993;
   public static final int fastscrollletter_listview_scrollbar_style = 2131230994;
   /**
    * This field jumps by five from 2131230994, and ic_clear_black_24 below jumps by nine from
    * 2131231000. Even fields whose names start the same way are not spaced evenly.
    */
   public static final int ic_arrow_back_black_24 = 2131230999;
   public static final int ic_arrow_down_24dp = 2131231000;
   public static final int ic_clear_black_24 = 2131231009;
   public static final int ic_clock_black_24dp = 2131231010;
   public static final int ic_keyboard_black_24dp = 2131231015;
   public static final int ic_m3_chip_check = 2131231018;
   public static final int ic_m3_chip_checked_circle = 2131231019;
   public static final int ic_m3_chip_close = 2131231020;
   /**
    * One number is skipped between 2131231020 and 2131231022. The three ic_mtrl fields from here
    * take 2131231022 to 2131231024, and ic_mtrl_chip_close_circle takes 2131231025.
    */
   public static final int ic_mtrl_checked_circle = 2131231022;
   public static final int ic_mtrl_chip_checked_black = 2131231023;
   public static final int ic_mtrl_chip_checked_circle = 2131231024;
   public static final int ic_mtrl_chip_close_circle = 2131231025;
   public static final int ic_search_black_24 = 2131231027;
   /**
    * After a jump of 37 from 2131231027, the eight fields from here through
    * immmersive_item_bkg_title occupy 2131231064 to 2131231071 with no gap.
    */
   public static final int immersive_item_bkg_alone = 2131231064;
   public static final int immersive_item_bkg_foot = 2131231065;
   public static final int immersive_item_bkg_foot_related_setting = 2131231066;
   public static final int immersive_item_bkg_head = 2131231067;
   public static final int immersive_item_bkg_head_related_setting = 2131231068;
   public static final int immersive_item_bkg_middle = 2131231069;
   public static final int immersive_item_bkg_middle_related_setting = 2131231070;
   /**
    * The field names appear in ASCII order, and the ids follow that same order. This name, spelled
    * with three m's, sorts after every immersive_ name because its fourth letter m comes after e.
    * The spelling is part of the identifier and must be used exactly as written here.
    */
   public static final int immmersive_item_bkg_title = 2131231071;
   /**
    * From this line through mc_viewpager_cover the values run without a break from 2131231076 to
    * 2131231179. That is 104 fields on 104 consecutive numbers, and it covers the line, m3_,
    * material_ and mc_ names.
    */
   public static final int line = 2131231076;
   public static final int line_drawable = 2131231077;
   public static final int m3_appbar_background = 2131231078;
   public static final int m3_avd_hide_password = 2131231079;
   public static final int m3_avd_show_password = 2131231080;
   public static final int m3_password_eye = 2131231081;
   public static final int m3_popupmenu_background_overlay = 2131231082;
   public static final int m3_radiobutton_ripple = 2131231083;
   public static final int m3_selection_control_ripple = 2131231084;
   public static final int m3_tabs_background = 2131231085;
   public static final int m3_tabs_line_indicator = 2131231086;
   public static final int m3_tabs_rounded_line_indicator = 2131231087;
   public static final int m3_tabs_transparent_background = 2131231088;
   public static final int material_cursor_drawable = 2131231089;
   public static final int material_ic_calendar_black_24dp = 2131231090;
   public static final int material_ic_clear_black_24dp = 2131231091;
   public static final int material_ic_edit_black_24dp = 2131231092;
   public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231093;
   public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231094;
   public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231095;
   public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231096;
   public static final int material_ic_menu_arrow_down_black_24dp = 2131231097;
   public static final int material_ic_menu_arrow_up_black_24dp = 2131231098;
   /**
    * No range is reserved for any name prefix. The mc_ names happen to fill 2131231099 through
    * 2131231179 without a break, but the mz_ names further down skip numbers many times. A prefix
    * therefore says nothing about where an id falls.
    */
   public static final int mc_action_menu_borderless_background = 2131231099;
   public static final int mc_action_menu_view_background = 2131231100;
   public static final int mc_action_menu_view_background_normal = 2131231101;
   public static final int mc_action_menu_view_background_pressed = 2131231102;
   public static final int mc_badge_view = 2131231103;
   public static final int mc_btn_corner_disable_pressed = 2131231104;
   public static final int mc_btn_list_default_alpha_normal = 2131231105;
   public static final int mc_btn_list_default_alpha_pressed = 2131231106;
   public static final int mc_btn_list_default_normal = 2131231107;
   public static final int mc_btn_list_default_pressed = 2131231108;
   public static final int mc_button_normal = 2131231109;
   public static final int mc_cir_pro_btn_background = 2131231110;
   public static final int mc_collectingview_red_heart = 2131231111;
   public static final int mc_collectingview_white_heart = 2131231112;
   public static final int mc_common_thumb_praise = 2131231113;
   public static final int mc_common_thumb_unpraise = 2131231114;
   public static final int mc_contact_list_call = 2131231115;
   public static final int mc_contact_list_picture = 2131231116;
   public static final int mc_contact_list_picture_box = 2131231117;
   public static final int mc_contact_list_picture_call_pressed = 2131231118;
   public static final int mc_contact_list_picture_cover = 2131231119;
   public static final int mc_contact_list_picture_default = 2131231120;
   public static final int mc_contact_list_picture_pressed = 2131231121;
   public static final int mc_contact_list_picture_shadow = 2131231122;
   public static final int mc_contact_small_picture = 2131231123;
   public static final int mc_content_toast_bg_error = 2131231124;
   public static final int mc_content_toast_bg_normal = 2131231125;
   public static final int mc_custom_date_picker_dialog_divider = 2131231126;
   public static final int mc_custombutton_corner_pressed_color_background = 2131231127;
   public static final int mc_default_word_point = 2131231128;
   public static final int mc_edit_password_switch_background = 2131231129;
   public static final int mc_expandable_preference_rotate_icon = 2131231130;
   public static final int mc_gesture_slider = 2131231131;
   public static final int mc_gradient_layout_circle_shadow = 2131231132;
   public static final int mc_gradient_layout_shadow = 2131231133;
   public static final int mc_header_icon_input_clear = 2131231134;
   public static final int mc_ic_in_call_touch_answer = 2131231135;
   public static final int mc_ic_in_call_touch_decline = 2131231136;
   public static final int mc_ic_letter_search_bg = 2131231137;
   public static final int mc_ic_letter_search_point = 2131231138;
   public static final int mc_ic_password_invisible = 2131231139;
   public static final int mc_ic_password_invisible_dark = 2131231140;
   public static final int mc_ic_password_visible = 2131231141;
   public static final int mc_ic_password_visible_dark = 2131231142;
   public static final int mc_install_progress_bg_normal = 2131231143;
   public static final int mc_list_category_contact_partition_header_background = 2131231144;
   public static final int mc_loading_alert = 2131231145;
   public static final int mc_password_visible_selector = 2131231146;
   public static final int mc_pinned_header_background = 2131231147;
   public static final int mc_praiseview_thumb_praise = 2131231148;
   public static final int mc_praiseview_thumb_unpraise = 2131231149;
   public static final int mc_ratingbar_big_full_light = 2131231150;
   public static final int mc_ratingbar_small_full_light = 2131231151;
   public static final int mc_rect_button_normal = 2131231152;
   public static final int mc_round_button_normal = 2131231153;
   public static final int mc_scrubber_track_shadow_vertical = 2131231154;
   public static final int mc_scrubber_track_vertical = 2131231155;
   public static final int mc_slide_shadow_r = 2131231156;
   public static final int mc_slidingmenu_shadow = 2131231157;
   public static final int mc_spinner_normal = 2131231158;
   public static final int mc_switch_anim_track = 2131231159;
   public static final int mc_switch_anim_track_dark = 2131231160;
   public static final int mc_switch_anim_track_sys_nightmode = 2131231161;
   public static final int mc_switch_track_dark_disable = 2131231162;
   public static final int mc_switch_track_dark_normal = 2131231163;
   public static final int mc_switch_track_disable = 2131231164;
   public static final int mc_switch_track_normal = 2131231165;
   public static final int mc_switch_track_sys_nightmode_disable = 2131231166;
   public static final int mc_switch_track_sys_nightmode_normal = 2131231167;
   public static final int mc_sym_call_list_incoming = 2131231168;
   public static final int mc_sym_call_list_missed = 2131231169;
   public static final int mc_sym_call_list_outgoing = 2131231170;
   public static final int mc_sym_call_list_record = 2131231171;
   public static final int mc_sym_call_list_record_fail = 2131231172;
   public static final int mc_sym_call_list_reject = 2131231173;
   public static final int mc_sym_call_list_ringing = 2131231174;
   public static final int mc_sym_call_list_stranger = 2131231175;
   public static final int mc_sym_call_list_voicemail = 2131231176;
   public static final int mc_tip_ic_close = 2131231177;
   public static final int mc_toast_bg = 2131231178;
   public static final int mc_viewpager_cover = 2131231179;
   /**
    * After a jump of nine from 2131231179, the values run unbroken from 2131231188 here up to
    * 2131231257 at mz_btn_check_button_brand_on_layer. That is 70 fields across the mtrl_ names
    * and the first mz_ names.
    */
   public static final int mtrl_bottomsheet_drag_handle = 2131231188;
   public static final int mtrl_checkbox_button = 2131231189;
   public static final int mtrl_checkbox_button_checked_unchecked = 2131231190;
   public static final int mtrl_checkbox_button_icon = 2131231191;
   public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131231192;
   public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131231193;
   public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131231194;
   public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131231195;
   public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131231196;
   public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131231197;
   public static final int mtrl_checkbox_button_unchecked_checked = 2131231198;
   public static final int mtrl_dialog_background = 2131231199;
   public static final int mtrl_dropdown_arrow = 2131231200;
   public static final int mtrl_ic_arrow_drop_down = 2131231201;
   public static final int mtrl_ic_arrow_drop_up = 2131231202;
   public static final int mtrl_ic_cancel = 2131231203;
   public static final int mtrl_ic_check_mark = 2131231204;
   public static final int mtrl_ic_checkbox_checked = 2131231205;
   public static final int mtrl_ic_checkbox_unchecked = 2131231206;
   public static final int mtrl_ic_error = 2131231207;
   public static final int mtrl_ic_indeterminate = 2131231208;
   public static final int mtrl_navigation_bar_item_background = 2131231209;
   public static final int mtrl_popupmenu_background = 2131231210;
   public static final int mtrl_popupmenu_background_overlay = 2131231211;
   public static final int mtrl_switch_thumb = 2131231212;
   public static final int mtrl_switch_thumb_checked = 2131231213;
   public static final int mtrl_switch_thumb_checked_pressed = 2131231214;
   public static final int mtrl_switch_thumb_checked_unchecked = 2131231215;
   public static final int mtrl_switch_thumb_pressed = 2131231216;
   public static final int mtrl_switch_thumb_pressed_checked = 2131231217;
   public static final int mtrl_switch_thumb_pressed_unchecked = 2131231218;
   public static final int mtrl_switch_thumb_unchecked = 2131231219;
   public static final int mtrl_switch_thumb_unchecked_checked = 2131231220;
   public static final int mtrl_switch_thumb_unchecked_pressed = 2131231221;
   public static final int mtrl_switch_track = 2131231222;
   public static final int mtrl_switch_track_decoration = 2131231223;
   public static final int mtrl_tabs_default_indicator = 2131231224;
   /**
    * The mz_ names run from this line through mz_white_action_bar_background: 392 fields with ids
    * from 2131231225 to 2131231983. That range holds 759 numbers, so 367 of them are not named by
    * any field in this block.
    */
   public static final int mz_abc_zoom_background = 2131231225;
   public static final int mz_action_bar_tab_indicator_color_blue = 2131231226;
   public static final int mz_actionbar_back_icon_bg = 2131231227;
   public static final int mz_actionbar_default_bg = 2131231228;
   public static final int mz_actionbar_item_icon_bg = 2131231229;
   public static final int mz_actionbar_progress_horizontal = 2131231230;
   public static final int mz_actionbar_progress_horizontal_color_blue = 2131231231;
   public static final int mz_actionbar_progress_horizontal_state_color = 2131231232;
   public static final int mz_activated_background = 2131231233;
   public static final int mz_alert_dialog_button_bg_radius = 2131231234;
   public static final int mz_alert_dialog_button_bg_radius_blue = 2131231235;
   public static final int mz_alert_dialog_button_bg_radius_polestar = 2131231236;
   public static final int mz_alert_dialog_button_bg_radius_red = 2131231237;
   public static final int mz_alert_dialog_button_bg_rectange = 2131231238;
   public static final int mz_alert_dialog_listview_item_bg_radius = 2131231239;
   public static final int mz_alert_dialog_multi_lines_checked_radius_item_bg = 2131231240;
   public static final int mz_alert_dialog_multi_lines_normal_radius_item_bg = 2131231241;
   public static final int mz_alert_dialog_multi_lines_normal_radius_item_bg_polestar = 2131231242;
   public static final int mz_alertdialog_buttonbar_background = 2131231243;
   public static final int mz_anim_seekbar_hover_spot = 2131231244;
   public static final int mz_arrow_next_right = 2131231245;
   public static final int mz_arrow_next_right_normal_light = 2131231246;
   public static final int mz_arrow_next_right_warning = 2131231247;
   public static final int mz_background_dark = 2131231248;
   public static final int mz_background_light = 2131231249;
   public static final int mz_bottom_bar_default_bg = 2131231250;
   public static final int mz_bottom_large_button_drawable = 2131231251;
   public static final int mz_btn_background_transition_light = 2131231252;
   public static final int mz_btn_big_star = 2131231253;
   public static final int mz_btn_big_star_on = 2131231254;
   public static final int mz_btn_big_star_secondary = 2131231255;
   public static final int mz_btn_borderless_background = 2131231256;
   public static final int mz_btn_check_button_brand_on_layer = 2131231257;
   /**
    * Within this stretch the values skip one number four times: after 2131231257, 2131231261,
    * 2131231270 and 2131231273. A difference of two between adjacent fields here is expected and
    * is not an error in the value.
    */
   public static final int mz_btn_check_button_circle_off_disable = 2131231259;
   public static final int mz_btn_check_button_circle_off_normal = 2131231260;
   public static final int mz_btn_check_button_inner_drawable = 2131231261;
   public static final int mz_btn_check_button_off_disable_arrow = 2131231263;
   public static final int mz_btn_check_button_off_disable_arrow_circle = 2131231264;
   public static final int mz_btn_check_button_off_disable_arrow_dark = 2131231265;
   public static final int mz_btn_check_button_off_normal_arrow = 2131231266;
   public static final int mz_btn_check_button_off_normal_arrow_circle = 2131231267;
   public static final int mz_btn_check_button_off_normal_arrow_dark = 2131231268;
   public static final int mz_btn_check_button_square_layer_off = 2131231269;
   public static final int mz_btn_check_button_square_off = 2131231270;
   public static final int mz_btn_check_button_square_on = 2131231272;
   public static final int mz_btn_check_button_square_on_blue = 2131231273;
   public static final int mz_btn_check_buttonless_multiple = 2131231275;
   public static final int mz_btn_check_buttonless_multiple_arrow = 2131231276;
   public static final int mz_btn_check_buttonless_multiple_arrow_circle = 2131231277;
   public static final int mz_btn_check_buttonless_off_single = 2131231278;
   public static final int mz_btn_check_buttonless_on_disable_color_blue = 2131231279;
   public static final int mz_btn_check_buttonless_on_normal_color_blue = 2131231280;
   public static final int mz_btn_check_multiple_state_drawable = 2131231281;
   public static final int mz_btn_check_multiple_state_drawable_blue = 2131231282;
   public static final int mz_btn_check_multiple_state_layer_drawable = 2131231283;
   public static final int mz_btn_check_single = 2131231284;
   public static final int mz_btn_check_single_color_blue = 2131231285;
   /**
    * Passing an id to Resources.getDrawable when the running resource table has no entry for it
    * throws Resources.NotFoundException instead of returning null. An id that drifts from the
    * table therefore fails loudly at that call, not later at draw time.
    */
   public static final int mz_btn_copy_divider = 2131231286;
   public static final int mz_btn_copy_left = 2131231287;
   public static final int mz_btn_copy_left_normal = 2131231288;
   public static final int mz_btn_copy_left_pressed = 2131231289;
   public static final int mz_btn_copy_middle = 2131231290;
   public static final int mz_btn_copy_middle_normal = 2131231291;
   public static final int mz_btn_copy_middle_pressed = 2131231292;
   public static final int mz_btn_copy_next_page = 2131231293;
   public static final int mz_btn_copy_prev_page = 2131231294;
   public static final int mz_btn_copy_right = 2131231295;
   public static final int mz_btn_copy_right_normal = 2131231296;
   public static final int mz_btn_copy_right_pressed = 2131231297;
   public static final int mz_btn_corner_default = 2131231298;
   public static final int mz_btn_corner_default_color_blue = 2131231299;
   public static final int mz_btn_corner_default_state_color = 2131231300;
   public static final int mz_btn_corner_default_stroke_color_blue = 2131231301;
   public static final int mz_btn_corner_disable = 2131231302;
   public static final int mz_btn_corner_disable_stroke = 2131231303;
   public static final int mz_btn_corner_light_bg = 2131231304;
   public static final int mz_btn_corner_light_bg_state_drawable = 2131231305;
   public static final int mz_btn_corner_light_normal_color = 2131231306;
   public static final int mz_btn_corner_normal_color = 2131231307;
   public static final int mz_btn_corner_normal_color_blue = 2131231308;
   public static final int mz_btn_corner_normal_stroke = 2131231309;
   public static final int mz_btn_corner_normal_stroke_color_blue = 2131231310;
   public static final int mz_btn_corner_pressed_color = 2131231311;
   public static final int mz_btn_corner_pressed_color_blue = 2131231312;
   public static final int mz_btn_corner_pressed_stroke_color_blue = 2131231313;
   public static final int mz_btn_list_add = 2131231314;
   public static final int mz_btn_list_add_normal = 2131231315;
   public static final int mz_btn_list_add_pressed = 2131231316;
   public static final int mz_btn_list_attachment_delete = 2131231317;
   public static final int mz_btn_list_default = 2131231318;
   public static final int mz_btn_list_default_disabled = 2131231319;
   public static final int mz_btn_list_default_normal = 2131231320;
   public static final int mz_btn_list_default_pressed = 2131231321;
   public static final int mz_btn_play_dark = 2131231322;
   public static final int mz_btn_play_light = 2131231323;
   public static final int mz_btn_small_star = 2131231324;
   public static final int mz_btn_small_star_on = 2131231325;
   public static final int mz_btn_small_star_secondary = 2131231326;
   public static final int mz_btn_textfield_delete = 2131231327;
   public static final int mz_btn_textfield_delete_dark = 2131231328;
   public static final int mz_btn_textfield_delete_normal = 2131231329;
   public static final int mz_btn_textfield_delete_normal_dark = 2131231330;
   public static final int mz_btn_textfield_delete_pressed = 2131231331;
   public static final int mz_button_bar_style_divider = 2131231332;
   public static final int mz_card_bg_light = 2131231333;
   public static final int mz_card_bg_light_activated = 2131231334;
   public static final int mz_card_bg_light_normal = 2131231335;
   public static final int mz_card_bg_light_pressed = 2131231336;
   public static final int mz_card_bottom_shade_light = 2131231337;
   public static final int mz_card_full_shade_light = 2131231338;
   public static final int mz_card_list_divider_light = 2131231339;
   public static final int mz_card_list_divider_shade_light = 2131231340;
   public static final int mz_card_middle_shade_light = 2131231341;
   public static final int mz_card_new_bg_light_activated = 2131231342;
   public static final int mz_card_new_bg_light_pressed = 2131231343;
   public static final int mz_card_new_list_divider = 2131231344;
   public static final int mz_card_new_list_selector_background = 2131231345;
   public static final int mz_card_new_list_selector_background_transition = 2131231346;
   public static final int mz_card_top_shade_light = 2131231347;
   public static final int mz_checkbox_counter_color_blue = 2131231348;
   public static final int mz_checkbox_counter_disable_color_blue = 2131231349;
   public static final int mz_checkbox_counter_pressed_color_blue = 2131231350;
   /**
    * A jump of four, from 2131231350 to 2131231354, is followed at once by jumps of three and two
    * on the next lines. Short irregular gaps like these recur throughout the mz_ block.
    */
   public static final int mz_complete_toast_bg = 2131231354;
   public static final int mz_contact_list_picture = 2131231357;
   public static final int mz_contact_list_picture_box = 2131231358;
   public static final int mz_contact_list_picture_pressed = 2131231359;
   public static final int mz_content_btn_close_normal = 2131231361;
   public static final int mz_content_btn_spend_normal = 2131231362;
   public static final int mz_content_toast_aciton_text_bg = 2131231363;
   public static final int mz_content_toast_bg_normal_dark = 2131231364;
   public static final int mz_content_toast_bg_normal_light = 2131231365;
   public static final int mz_default_page_indicator = 2131231366;
   public static final int mz_dialog_alert_anim_enter = 2131231367;
   public static final int mz_dialog_alert_anim_exit = 2131231368;
   public static final int mz_dialog_background_drawable = 2131231369;
   public static final int mz_dialog_background_material = 2131231370;
   public static final int mz_dialog_background_material_bottom = 2131231371;
   public static final int mz_dialog_background_material_dark = 2131231372;
   public static final int mz_dialog_background_material_top = 2131231373;
   public static final int mz_dialog_background_show_at_bottom = 2131231374;
   public static final int mz_dialog_background_transparent = 2131231375;
   public static final int mz_dialog_button_panel_background_corner = 2131231376;
   /**
    * The value jumps by eight here, from 2131231376 to 2131231384. The entries move from 0x290 to
    * 0x298.
    */
   public static final int mz_drawer_shadow_light = 2131231384;
   public static final int mz_edit_text_background_color_blue = 2131231385;
   public static final int mz_edit_text_background_dialog_blue = 2131231386;
   public static final int mz_edit_text_background_error_frame = 2131231387;
   public static final int mz_edit_text_background_error_frame_soft_dark = 2131231388;
   public static final int mz_edit_text_background_gray_frame = 2131231389;
   public static final int mz_edit_text_background_gray_frame_soft_dark = 2131231390;
   public static final int mz_edittext_new_normal = 2131231392;
   public static final int mz_edittext_new_selected_blue = 2131231393;
   public static final int mz_empty_layout_button_background = 2131231394;
   public static final int mz_enhance_seekbar_ic_decrease = 2131231395;
   public static final int mz_enhance_seekbar_ic_decrease_disable = 2131231396;
   public static final int mz_enhance_seekbar_ic_decrease_normal = 2131231397;
   public static final int mz_enhance_seekbar_ic_increase = 2131231398;
   public static final int mz_enhance_seekbar_ic_increase_disable = 2131231399;
   public static final int mz_enhance_seekbar_ic_increase_normal = 2131231400;
   public static final int mz_fastscroll_thumb = 2131231401;
   public static final int mz_fastscroll_thumb_default = 2131231402;
   public static final int mz_fastscroll_thumb_pressed = 2131231403;
   public static final int mz_fastscroll_track_default = 2131231404;
   public static final int mz_fastscroller_color_blue = 2131231405;
   public static final int mz_fastscroller_letter = 2131231406;
   public static final int mz_guide_left_color_blue = 2131231407;
   public static final int mz_guide_middle_down_color_blue = 2131231408;
   public static final int mz_guide_middle_up_color_blue = 2131231409;
   public static final int mz_guide_right_color_blue = 2131231410;
   public static final int mz_ic_ab_back_dark = 2131231411;
   public static final int mz_ic_ab_back_indicator_close = 2131231412;
   public static final int mz_ic_ab_back_indicator_normal = 2131231413;
   public static final int mz_ic_ab_back_indicator_pressed = 2131231414;
   public static final int mz_ic_ab_back_light = 2131231415;
   public static final int mz_ic_ab_back_menu_dark = 2131231416;
   public static final int mz_ic_ab_back_menu_light = 2131231417;
   public static final int mz_ic_ab_back_top = 2131231418;
   public static final int mz_ic_ab_back_transparent = 2131231419;
   public static final int mz_ic_actionbar_highlight = 2131231420;
   public static final int mz_ic_content_toast_warning = 2131231422;
   /**
    * A jump of 17 separates 2131231422 from 2131231439, entry 0x2BE to entry 0x2CF. The next few
    * lines add jumps of 12, 13 and 8 in a row, so position in the file cannot be used to estimate
    * an id.
    */
   public static final int mz_ic_list_more = 2131231439;
   public static final int mz_ic_list_more_borderless = 2131231440;
   public static final int mz_ic_list_more_borderless_normal = 2131231441;
   public static final int mz_ic_list_more_borderless_pressed = 2131231442;
   public static final int mz_ic_list_more_down = 2131231443;
   public static final int mz_ic_list_more_normal = 2131231444;
   public static final int mz_ic_list_preference_normal = 2131231456;
   public static final int mz_ic_popup_caution = 2131231469;
   public static final int mz_ic_sb_more = 2131231477;
   public static final int mz_ic_sb_more_light = 2131231478;
   public static final int mz_ic_tab_pressed = 2131231481;
   public static final int mz_indicator_view_item_background = 2131231482;
   public static final int mz_indicator_view_touch_select_background = 2131231483;
   public static final int mz_input_select_handle = 2131231484;
   public static final int mz_input_select_handle_color_blue = 2131231485;
   public static final int mz_input_select_handle_color_default = 2131231486;
   public static final int mz_item_background = 2131231487;
   public static final int mz_item_background_borderless = 2131231488;
   public static final int mz_item_background_borderless_dark = 2131231489;
   public static final int mz_item_background_dark = 2131231490;
   public static final int mz_item_image_background = 2131231491;
   public static final int mz_list_activated = 2131231492;
   public static final int mz_list_backtop = 2131231493;
   public static final int mz_list_category_1_right_triangle = 2131231494;
   public static final int mz_list_divider_dark = 2131231497;
   public static final int mz_list_divider_light = 2131231498;
   public static final int mz_list_group_divider_light = 2131231499;
   public static final int mz_list_header_title_indicator = 2131231500;
   public static final int mz_list_history_background = 2131231501;
   public static final int mz_list_item_bg_light = 2131231503;
   public static final int mz_list_item_bg_light_activated = 2131231504;
   public static final int mz_list_new_item_bg_light_activated = 2131231505;
   public static final int mz_list_selector_background_dark = 2131231506;
   public static final int mz_list_selector_background_delete = 2131231507;
   public static final int mz_list_selector_background_filter = 2131231508;
   public static final int mz_list_selector_background_long_pressed = 2131231509;
   public static final int mz_list_selector_background_pressed = 2131231510;
   public static final int mz_list_selector_background_transition = 2131231511;
   public static final int mz_list_selector_disabled_holo_light = 2131231512;
   public static final int mz_lite_popup_title_bar_bg = 2131231513;
   public static final int mz_lite_popup_title_bar_bg_drawable = 2131231514;
   public static final int mz_loading_textview_icon_next_arrow = 2131231515;
   public static final int mz_loading_textview_icon_refresh = 2131231516;
   public static final int mz_menuitem_background = 2131231517;
   public static final int mz_nested_scroll_action_bar_bg = 2131231518;
   public static final int mz_new_list_line = 2131231519;
   /**
    * The twelve mz_permission_ fields hold 2131231521 through 2131231532 with no gap. Code that
    * picks one of them by category still has to name each field, because the table fixes these
    * values and their order is only alphabetical.
    */
   public static final int mz_permission_calendar = 2131231521;
   public static final int mz_permission_calllog = 2131231522;
   public static final int mz_permission_camera = 2131231523;
   public static final int mz_permission_contacts = 2131231524;
   public static final int mz_permission_location = 2131231525;
   public static final int mz_permission_microphone = 2131231526;
   public static final int mz_permission_net = 2131231527;
   public static final int mz_permission_other = 2131231528;
   public static final int mz_permission_phone = 2131231529;
   public static final int mz_permission_sensors = 2131231530;
   public static final int mz_permission_sms = 2131231531;
   public static final int mz_permission_storage = 2131231532;
   public static final int mz_picker_box_selected = 2131231533;
   public static final int mz_popup_bg_light = 2131231534;
   public static final int mz_popup_divider_line = 2131231535;
   public static final int mz_popup_item_selector_all = 2131231536;
   public static final int mz_popup_item_selector_bottom = 2131231537;
   public static final int mz_popup_item_selector_center = 2131231538;
   public static final int mz_popup_item_selector_top = 2131231539;
   public static final int mz_popup_list_divider = 2131231540;
   public static final int mz_popup_list_divider_dark = 2131231541;
   public static final int mz_press_anim_icon_background = 2131231544;
   public static final int mz_press_anim_icon_background_not_full = 2131231545;
   public static final int mz_progress_bg = 2131231546;
   public static final int mz_progress_bg_notification = 2131231547;
   public static final int mz_progress_error = 2131231548;
   public static final int mz_progress_error_notification = 2131231549;
   public static final int mz_progress_horizontal_color_blue = 2131231550;
   public static final int mz_progress_horizontal_error = 2131231551;
   public static final int mz_progress_horizontal_error_notification = 2131231552;
   public static final int mz_progress_horizontal_notification = 2131231553;
   public static final int mz_progress_horizontal_stop = 2131231554;
   public static final int mz_progress_horizontal_stop_notification = 2131231555;
   public static final int mz_progress_large = 2131231557;
   public static final int mz_progress_medium = 2131231558;
   public static final int mz_progress_primary_color_blue = 2131231559;
   public static final int mz_progress_primary_notification = 2131231560;
   public static final int mz_progress_small = 2131231561;
   public static final int mz_progress_stop = 2131231562;
   public static final int mz_progress_stop_notification = 2131231563;
   /**
    * The values jump by 16 here, from 2131231563 to 2131231579. A loop that stepped from one
    * field's id to the next by adding one would visit 2131231564 through 2131231578, and no field
    * in this class names those numbers. A set of drawables has to be built from the named fields,
    * for example as an int array of them.
    */
   public static final int mz_progressloading_success_color_blue = 2131231579;
   public static final int mz_recyclerview_item_activated = 2131231581;
   public static final int mz_recyclerview_item_divider = 2131231582;
   public static final int mz_recyclerview_pull_hold_icon = 2131231583;
   public static final int mz_recyclerview_selector = 2131231584;
   public static final int mz_recyclerview_selector_activated = 2131231585;
   public static final int mz_recyclerview_selector_dark = 2131231586;
   public static final int mz_recyclerview_selector_f10 = 2131231587;
   public static final int mz_recyclerview_selector_pressed = 2131231588;
   public static final int mz_scrollbar_handle_horizontal = 2131231589;
   public static final int mz_scrollbar_handle_vertical = 2131231590;
   public static final int mz_scrubber_control_aura_bg_color_blue = 2131231591;
   public static final int mz_scrubber_control_disable = 2131231592;
   public static final int mz_scrubber_control_disable_color_blue = 2131231593;
   public static final int mz_scrubber_control_disable_dark = 2131231594;
   public static final int mz_scrubber_control_normal = 2131231595;
   public static final int mz_scrubber_control_normal_color_blue = 2131231596;
   public static final int mz_scrubber_control_pressed = 2131231597;
   public static final int mz_scrubber_control_selector_dark = 2131231598;
   public static final int mz_scrubber_control_selector_white = 2131231599;
   public static final int mz_scrubber_control_white_disable = 2131231600;
   public static final int mz_scrubber_control_white_normal = 2131231601;
   public static final int mz_scrubber_control_white_pressed = 2131231602;
   public static final int mz_scrubber_primary_disable = 2131231603;
   public static final int mz_scrubber_primary_disable_color_blue = 2131231604;
   public static final int mz_scrubber_primary_disable_dark = 2131231605;
   public static final int mz_scrubber_primary_normal = 2131231606;
   public static final int mz_scrubber_primary_normal_color_blue = 2131231607;
   public static final int mz_scrubber_primary_vertical_color_blue = 2131231608;
   public static final int mz_scrubber_primary_vertical_disable_color_blue = 2131231609;
   public static final int mz_scrubber_primary_vertical_normal_color_blue = 2131231610;
   public static final int mz_scrubber_primary_white_disable = 2131231611;
   public static final int mz_scrubber_primary_white_normal = 2131231612;
   public static final int mz_scrubber_progress_vertical_light_color_blue = 2131231613;
   public static final int mz_scrubber_track = 2131231614;
   public static final int mz_scrubber_track_disable = 2131231615;
   public static final int mz_scrubber_track_normal = 2131231616;
   public static final int mz_search_edittext_handle_left_color_blue = 2131231617;
   public static final int mz_search_edittext_handle_right_color_blue = 2131231618;
   public static final int mz_search_list_cancel_icon = 2131231619;
   public static final int mz_search_list_search_icon = 2131231620;
   public static final int mz_search_text_cursor_white = 2131231621;
   public static final int mz_search_view_edittext_bg_normal = 2131231622;
   public static final int mz_search_view_edittext_bg_press = 2131231623;
   public static final int mz_search_view_edittext_bg_soft_normal = 2131231624;
   public static final int mz_search_view_edittext_bg_soft_press = 2131231625;
   public static final int mz_seekbar_background = 2131231627;
   public static final int mz_seekbar_progress = 2131231628;
   public static final int mz_seekbar_progress_spot_drawable = 2131231629;
   public static final int mz_seekbar_rectangle_progress = 2131231630;
   public static final int mz_seekbar_thumb = 2131231631;
   public static final int mz_seekbar_thumb_aura_bg = 2131231632;
   public static final int mz_selected_page_indicator = 2131231633;
   public static final int mz_selection_button_background_color_blue = 2131231634;
   public static final int mz_sidebar_pic_user = 2131231635;
   public static final int mz_slider_btn_hover_color_blue = 2131231637;
   public static final int mz_slidingmenu_item_activated_bg = 2131231638;
   public static final int mz_smartbar_background = 2131231639;
   public static final int mz_smartbar_background_dark = 2131231640;
   public static final int mz_spinner_background_light = 2131231642;
   public static final int mz_spinner_large = 2131231643;
   public static final int mz_spinner_medium = 2131231644;
   public static final int mz_spinner_normal_light = 2131231645;
   public static final int mz_spinner_pressed_light = 2131231646;
   public static final int mz_spinner_small = 2131231647;
   /**
    * One of the larger jumps in the class: 74, from 2131231647 to 2131231721. The following lines
    * add jumps of two and four before the tab and text fields settle into single steps.
    */
   public static final int mz_step_seekbar_thumb = 2131231721;
   public static final int mz_tab_ic_back_dark = 2131231723;
   public static final int mz_tab_ic_back_light = 2131231724;
   public static final int mz_tab_indicator = 2131231728;
   public static final int mz_tab_selected = 2131231729;
   public static final int mz_tab_selected_color_blue = 2131231730;
   public static final int mz_text_cursor = 2131231731;
   public static final int mz_text_cursor_dark = 2131231732;
   public static final int mz_text_cursor_error_color = 2131231733;
   public static final int mz_text_input_layout_ic_clear = 2131231734;
   public static final int mz_text_select_handle_left = 2131231735;
   public static final int mz_text_select_handle_left_color_blue = 2131231736;
   public static final int mz_text_select_handle_left_drawable = 2131231737;
   public static final int mz_text_select_handle_right = 2131231738;
   public static final int mz_text_select_handle_right_color_blue = 2131231739;
   public static final int mz_text_select_handle_right_drawable = 2131231740;
   public static final int mz_textfield_default = 2131231741;
   public static final int mz_textfield_default_color_blue = 2131231742;
   public static final int mz_textfield_nocursor = 2131231743;
   public static final int mz_titlebar_background_bottom_color_blue = 2131231744;
   public static final int mz_titlebar_background_bottom_dark = 2131231745;
   public static final int mz_titlebar_background_bottom_divide_color_blue = 2131231746;
   public static final int mz_titlebar_background_bottom_divide_dark = 2131231747;
   public static final int mz_titlebar_background_bottom_divide_white = 2131231748;
   public static final int mz_titlebar_background_bottom_translucent_polestar = 2131231749;
   public static final int mz_titlebar_background_bottom_white = 2131231750;
   public static final int mz_titlebar_background_bottom_white_polestar = 2131231751;
   /**
    * The values jump by eight here, from 2131231751 to 2131231759. The five titlebar back-icon
    * fields that follow then take single steps up to 2131231763.
    */
   public static final int mz_titlebar_ic_back_dark = 2131231759;
   public static final int mz_titlebar_ic_back_dark_normal = 2131231760;
   public static final int mz_titlebar_ic_back_light = 2131231761;
   public static final int mz_titlebar_ic_back_light_polestar = 2131231762;
   public static final int mz_titlebar_ic_back_state_drawable = 2131231763;
   /**
    * The largest jump in the class, 92, goes from 2131231763 to 2131231855. In hex that is entry
    * 0x413 to entry 0x46F. Neighbouring lines in this file can therefore sit far apart in the
    * table.
    */
   public static final int mz_titlebar_ic_more = 2131231855;
   public static final int mz_titlebar_ic_more_light = 2131231856;
   /**
    * A jump of 74, from 2131231856 to 2131231930, is followed two lines later by a jump of 25 to
    * 2131231956.
    */
   public static final int mz_titlebar_ic_tab_unfold = 2131231930;
   public static final int mz_titlebar_ic_tab_unfold_capstyle = 2131231931;
   public static final int mz_titlebar_search_layout_ic_delete_dark = 2131231956;
   public static final int mz_titlebar_search_layout_ic_delete_dark_normal = 2131231957;
   public static final int mz_titlebar_search_layout_ic_delete_light = 2131231958;
   public static final int mz_titlebar_search_layout_ic_delete_light_normal = 2131231959;
   public static final int mz_titlebar_search_layout_ic_voice_light = 2131231960;
   public static final int mz_titlebar_search_layout_ic_voice_light_normal = 2131231961;
   public static final int mz_titlebar_search_view_edittext_bg = 2131231962;
   public static final int mz_titlebar_search_view_edittext_bg_f10 = 2131231963;
   public static final int mz_titlebar_search_view_edittext_bg_immersive = 2131231964;
   public static final int mz_titlebar_search_view_edittext_soft_night_mode_bg = 2131231965;
   public static final int mz_toast_frame = 2131231966;
   public static final int mz_toast_frame_dark = 2131231967;
   public static final int mz_toast_frame_light = 2131231968;
   public static final int mz_toast_frame_light_state_drawable = 2131231969;
   public static final int mz_topbar_dropdown_ic_arrow = 2131231971;
   /**
    * The ten mz_vec_btn_ fields take 2131231973 through 2131231982 in order, and
    * mz_white_action_bar_background takes 2131231983. This closes the mz_ block at its highest
    * value.
    */
   public static final int mz_vec_btn_checked_false_normal = 2131231973;
   public static final int mz_vec_btn_checked_false_normal_color_blue = 2131231974;
   public static final int mz_vec_btn_checked_false_to_true = 2131231975;
   public static final int mz_vec_btn_checked_false_to_true_color_blue = 2131231976;
   public static final int mz_vec_btn_checked_true_normal = 2131231977;
   public static final int mz_vec_btn_checked_true_normal_color_blue = 2131231978;
   public static final int mz_vec_btn_checked_true_normal_disabled = 2131231979;
   public static final int mz_vec_btn_checked_true_normal_disabled_color_blue = 2131231980;
   public static final int mz_vec_btn_checked_true_to_false = 2131231981;
   public static final int mz_vec_btn_checked_true_to_false_color_blue = 2131231982;
   public static final int mz_white_action_bar_background = 2131231983;
   /**
    * Leaving the mz_ names, the value jumps by 75, from 2131231983 to 2131232058. Only one number
    * lies between this field and notification_action_background at 2131232060.
    */
   public static final int navigation_empty_icon = 2131232058;
   /**
    * The notification fields step by one from 2131232060 to 2131232067, then jump by four to
    * 2131232071, and continue by one to 2131232074.
    */
   public static final int notification_action_background = 2131232060;
   public static final int notification_bg = 2131232061;
   public static final int notification_bg_low = 2131232062;
   public static final int notification_bg_low_normal = 2131232063;
   public static final int notification_bg_low_pressed = 2131232064;
   public static final int notification_bg_normal = 2131232065;
   public static final int notification_bg_normal_pressed = 2131232066;
   public static final int notification_icon_background = 2131232067;
   public static final int notification_template_icon_bg = 2131232071;
   public static final int notification_template_icon_low_bg = 2131232072;
   public static final int notification_tile_bg = 2131232073;
   public static final int notify_panel_notification_icon_bg = 2131232074;
   /**
    * The values jump by nine to 2131232083 and then by four from 2131232084 to 2131232088. Each of
    * these values is still only valid through its own field.
    */
   public static final int preference_list_divider_material = 2131232083;
   public static final int press_anim_background_4dp = 2131232084;
   public static final int reflesh_off = 2131232088;
   public static final int reflesh_on = 2131232089;
   /**
    * A jump of 88 takes the values from 2131232089 to 2131232177. This field, scrollbar_thumb,
    * thumb and thumb_drawable all hold separate ids, 2131232177, 2131232180, 2131232190 and
    * 2131232191. Similar names give no link between them.
    */
   public static final int s_thumb = 2131232177;
   public static final int scrollbar_thumb = 2131232180;
   public static final int scrollbar_track = 2131232181;
   public static final int test_level_drawable = 2131232189;
   public static final int thumb = 2131232190;
   public static final int thumb_drawable = 2131232191;
   public static final int tooltip_frame_dark = 2131232192;
   /**
    * This last field holds the largest value, 2131232193, which is 0x7F0805C1, entry 1473. Across
    * the whole class, 685 fields spread over the 1417 numbers from 2131230777 to 2131232193,
    * leaving 732 numbers unnamed. A range test like id <= 2131232193 describes only this listing
    * and not the resource table.
    */
   public static final int tooltip_frame_light = 2131232193;
}
