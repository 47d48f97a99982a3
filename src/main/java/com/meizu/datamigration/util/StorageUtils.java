package com.meizu.datamigration.util;

import android.content.Context;

import java.io.File;

/**
 * Where the migration keeps its working files: the primary storage root, ending with a separator.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static String getStoragePath(Context context) {
        return EnvironmentUtil2.getPrimaryStorageDirectory(context).getPath() + File.separator;
    }
}
