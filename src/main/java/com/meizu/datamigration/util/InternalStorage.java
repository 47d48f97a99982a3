package com.meizu.datamigration.util;

import android.content.Context;

import com.meizu.datamigration.util.AlbumDao.AppIconLoader;

import java.io.File;

public class InternalStorage{
    public static AppIconLoader getInternalVolume(Context context) {
        return AlbumDao.getInstance(context).findInternalVolume();
    }
    
    /**
     * Returns the internal volume path with a trailing separator, e.g. "/storage/emulated/0/", or
     * "" when no internal volume exists.
     */
    public static String getInternalRootPath(Context context){
    	AppIconLoader instance = getInternalVolume(context);
    	return (instance != null) ? instance.getPath() + File.separator : "";
    }


}
