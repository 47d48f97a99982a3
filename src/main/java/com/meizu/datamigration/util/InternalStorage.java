/*
 * Takes the first non-removable volume from the shared AlbumDao and returns its path with a
 * trailing separator, or an empty string when no such volume was found.
 */
package com.meizu.datamigration.util;

import android.content.Context;

import com.meizu.datamigration.util.AlbumDao.Volume;

import java.io.File;

public class InternalStorage{
    public static Volume getInternalVolume(Context context) {
        return AlbumDao.getInstance(context).findInternalVolume();
    }
    
    public static String getInternalRootPath(Context context){
    	Volume instance = getInternalVolume(context);
    	return (instance != null) ? instance.getPath() + File.separator : "";
    }


}
