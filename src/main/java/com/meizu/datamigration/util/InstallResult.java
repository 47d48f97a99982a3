package com.meizu.datamigration.util;

/**
 * Results of a package install as the installer reports them.
 */
public final class InstallResult {

    public static final int SUCCESS = 1;

    /** The package is there already (PackageManager INSTALL_FAILED_ALREADY_EXISTS). */
    public static final int ALREADY_INSTALLED = -1;

    /** The installer did not answer in time or failed to start: worth one more try. */
    public static final int RETRY = -116;

    private InstallResult() {
    }
}
