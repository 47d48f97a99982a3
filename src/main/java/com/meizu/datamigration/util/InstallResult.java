package com.meizu.datamigration.util;

/**
 * Results of a package install as the installer reports them.
 */
public final class InstallResult {

    public static final int SUCCESS = 1;

    private InstallResult() {
    }
}
