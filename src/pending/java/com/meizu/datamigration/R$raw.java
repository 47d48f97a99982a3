/*
 * Holds eleven public static final int raw resource values, rising by one from 2131820544 to
 * 2131820554 in ASCII name order.
 */
package com.meizu.datamigration;

/**
 * Declares the raw resources that this package uses.
 */
public final class R$raw {
	public static final int icon_bg_logo = 2131820544;
	public static final int icon_fg_logo = 2131820545;
	public static final int link_discover = 2131820546;
	public static final int link_p2p_client = 2131820547;
	public static final int link_p2p_client_new = 2131820548;
	/**
	 * Each _polestar name sorts right after its base name, so it is one above it: 2131820549
	 * against 2131820548.
	 */
	public static final int link_p2p_client_new_polestar = 2131820549;
	public static final int link_p2p_server_bg = 2131820550;
	public static final int link_p2p_server_bg_polestar = 2131820551;
	public static final int link_p2p_server_long = 2131820552;
	public static final int link_p2p_server_long_polestar = 2131820553;
	public static final int mc_picker_scrolled = 2131820554;
}
