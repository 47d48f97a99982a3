/*
 * Integer constants identify XML resources and are passed to Android resource lookups instead of
 * file names.
 */
package com.ixnelia.obmevo.business.boxing;

public final class R$xml {
    public static final int fragment_about = 2132148225;
    public static final int network_security_config = 2132148226;
    public static final int policy_sdk_file_paths = 2132148227;
    public static final int sms_provider = 2132148228;
    /**
     * This is the last of five consecutive values.
     */
    public static final int updatefilepaths = 2132148229;
}
