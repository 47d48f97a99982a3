package com.meizu.datamigration;

/**
 * Declares the transition resources that this package uses.
 */
public final class R$transition {

	/**
	 * These are type 0x15, entries 0x7f150000 through 0x7f150002, in declaration order.
	 */
	public static final int mc_search_enter_fade = 2132082688; 
	public static final int mc_search_enter_scale = 2132082689; 
	public static final int mc_search_exit_scale = 2132082690; 
}
