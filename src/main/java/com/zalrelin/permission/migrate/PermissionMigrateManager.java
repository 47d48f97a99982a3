package com.zalrelin.permission.migrate;

import android.content.Context;

import com.zalrelin.permission.core.PermissionMigrator;

import java.util.List;

/**
 * The one entry point of the permission migration: backs up and restores runtime permissions
 * through a single {@link PermissionMigrator}, and switches its verbose logging.
 */
public final class PermissionMigrateManager {

    private static final PermissionMigrateManager INSTANCE = new PermissionMigrateManager();

    private final PermissionMigrator migrator = new PermissionMigrator();

    private PermissionMigrateManager() {
    }

    public static PermissionMigrateManager get() {
        return INSTANCE;
    }

    public int backup(Context context, List<String> includePackages, String filePath) {
        return migrator.backup(context, includePackages, filePath);
    }

    public int restore(Context context, String filePath) {
        return migrator.restore(context, filePath);
    }

    public void openLog(boolean enabled) {
        PermissionMigrator.debugEnabled = enabled;
    }
}
