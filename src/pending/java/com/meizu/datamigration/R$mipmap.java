/*
 * Maps each mipmap resource name to a fixed int through public static final fields, with no
 * methods or mutable state. The initializers are constant expressions, so Java copies each value
 * into the classes that read it and a change reaches only recompiled callers. The 102 values are
 * distinct, fill 2131689472 through 2131689573 with no gap, and rise in declaration order, which
 * is the ASCII order of the names.
 */
package com.meizu.datamigration;

/**
 * Declare the mipmap resources that this package uses.
 */
public final class R$mipmap {

	/**
	 * Lowest value in the class, since apk_ sorts ahead of every other name here.
	 */
	public static final int apk_update_fail = 2131689472;

	/**
	 * The dm_header_1_ suffixes sort as text, not as numbers, so adding n - 1 to this value does
	 * not give dm_header_1_n: for n = 2 it yields 2131689474, which is dm_header_1_10.
	 */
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
	/**
	 * Eleven above dm_header_1_1, because the ten names dm_header_1_10 to dm_header_1_19 sort
	 * between them.
	 */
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
	/**
	 * Single-digit suffixes 4 to 9 come last in the first set, 2131689504 to 2131689509, after
	 * dm_header_1_37.
	 */
	public static final int dm_header_1_4 = 2131689504;
	public static final int dm_header_1_5 = 2131689505;
	public static final int dm_header_1_6 = 2131689506;
	public static final int dm_header_1_7 = 2131689507;
	public static final int dm_header_1_8 = 2131689508;
	public static final int dm_header_1_9 = 2131689509;
	/**
	 * Every suffix from 38 to 65 has two digits, so text order matches number order and each value
	 * is 2131689472 plus the suffix: 2131689472 + 38 = 2131689510 here, and 2131689537 for
	 * dm_header_2_65.
	 */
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

	/**
	 * Values resume at 2131689538 and rise by one per line down to wait_select_anim_phone; the
	 * blank lines between groups skip no value.
	 */
	public static final int downloadapp = 2131689538;
	public static final int ex_phone_new = 2131689539;
	public static final int ex_phone_old = 2131689540;
	public static final int ic_launcher = 2131689541;
	public static final int ic_manual_connect_poster = 2131689542;
	public static final int icon_album_checked = 2131689543;
	public static final int icon_album_unchecked = 2131689544;
	public static final int icon_app_logo = 2131689545;

	public static final int icon_arrow = 2131689546;
	public static final int icon_check_box_act = 2131689547;
	public static final int icon_check_box_neg = 2131689548;
	public static final int icon_client_link_poster = 2131689549;
	public static final int icon_doc = 2131689550;
	public static final int icon_ex_type_success = 2131689551;
	public static final int icon_follow_menu_arrow = 2131689552;
	public static final int icon_home_center_poster = 2131689553;
	public static final int icon_home_choose_phone_arrow = 2131689554;
	public static final int icon_home_download_qrcode = 2131689555;
	public static final int icon_home_more = 2131689556;
	public static final int icon_ios_download_qr = 2131689557;

	public static final int icon_logo_meizu = 2131689558;
	public static final int icon_munal_lock = 2131689559;
	public static final int icon_password = 2131689560;
	public static final int icon_phone_type_apple = 2131689561;
	public static final int icon_phone_type_other = 2131689562;
	public static final int icon_picture = 2131689563;
	public static final int icon_type_app = 2131689564;
	public static final int icon_type_calllog = 2131689565;
	public static final int icon_type_contact = 2131689566;
	public static final int icon_type_music = 2131689567;
	public static final int icon_type_setting = 2131689568;
	public static final int icon_type_sms = 2131689569;
	public static final int icon_video = 2131689570;
	public static final int icon_white_phone_connected = 2131689571;
	public static final int img_link_guide_polestar = 2131689572;
	/**
	 * Highest value here, 2131689573, since wait_ sorts after every other name.
	 */
	public static final int wait_select_anim_phone = 2131689573;
}
