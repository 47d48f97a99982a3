/*
 * Holds int identifiers for animator resources as public static final constants in the Android
 * resource ID layout, with package byte 0x7f and type byte 0x02. Because the animation IDs use
 * type byte 0x01, no constant here can equal one of those, and the type can be read back from any
 * value.
 */
package com.alnovia.base.protocols;

public final class R$animator {
  /**
   * Lowest value here is 0x7f020000, 2130837504 in decimal; (id >> 16) & 0xff recovers the type
   * byte 0x02 from this or any other field in the class.
   */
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
   * Entry indices run from 0x0000 to 0x0014 above and resume at 0x001a here, so a field's list
   * position does not give its index.
   */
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
  /**
   * 0x7f020026 & 0xffff yields entry index 0x26, which is 38, the highest in this class.
   */
  public static final int mtrl_fab_transformation_sheet_expand_spec = 0x7f020026;
}
