/*
 * Holds six public static final int xml resource values, 2132148224 to 2132148229, rising by one
 * in the ASCII order of the names.
 */
package com.meizu.datamigration;

/**
 * Declares the xml resources that this package uses.
 */
public final class R$xml {

	public static final int filepaths = 2132148224;
	public static final int fragment_about = 2132148225;
	public static final int network_security_config = 2132148226;
	public static final int policy_sdk_file_paths = 2132148227;
	public static final int sms_provider = 2132148228;
	public static final int updatefilepaths = 2132148229;
	
}
