/*
 * Holds six public static final int menu resource values, 2131623936 to 2131623941, one apart and
 * in the ASCII order of the names.
 */
package com.meizu.datamigration;

/**
 * Declares the menu resources that this package uses.
 */
public final class R$menu {
	public static final int actionbar_icon = 2131623936;
	public static final int menu = 2131623937;
	public static final int menu_more_popup = 2131623938;
	public static final int menu_palette_icon = 2131623939;
	public static final int mzbackup_menu_delete = 2131623940;
	public static final int mzbackup_menu_sure = 2131623941;
}
