package com.meizu.datamigration.backup.utils;

import android.content.Context;

import com.ixnelia.obmevo.migration.utils.MediaScanHelper;

/**
 * Has the media scanner add restored files to the media store as soon as it is made.
 */
public class MediaScanTask {
    public MediaScanTask(Context context, String[] paths) {
        MediaScanHelper.INSTANCE.scanPaths(context, paths);
    }
}
