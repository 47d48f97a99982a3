/*
 * Builds a list of storage volumes by calling hidden StorageManager methods through reflection,
 * recording each volume's description, path, mount state and removable flag. One shared instance
 * is created lazily by getInstance. Its constructor loads the volumes first and then caches
 * whether a removable sdcard volume is mounted. The find methods scan the synchronized list while
 * holding its lock and return the first match or null.
 */
package com.meizu.datamigration.util;

import android.content.Context;
import android.database.Observable;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumDao {
	/**
	 * Set by the first getInstance call. The Context passed on that call is the one kept, and
	 * later Contexts are ignored.
	 */
	public static AlbumDao instance = null;
	public boolean sdCardAvailable = true;
	public Context context = null;
	public final HeapBuffer observers = new HeapBuffer();
    /**
     * Filled by loadVolumes and read by the find methods. They lock the list itself while
     * iterating, because a synchronized list does not guard iteration on its own.
     */
    public List<Volume> volumes = Collections.synchronizedList(new ArrayList());
    public ExtraValuesStore observer=new ExtraValuesStore() {
    };
    public class Volume{
        public String description;
        public String path;
        public String state;
        public boolean removable;

        public String getPath() {
            return this.path;
        }

        public boolean isMounted() {
            // Compares against the literal state string "mounted" that getVolumeState reports for
            // a mounted volume.
            return this.state.equals("mounted");
        }

        public void setDescription(String str) {
            this.description = str;
        }

        public void setRemovable(boolean z) {
            this.removable = z;
        }

        public void setState(String str) {
            this.state = str;
        }

        public void setPath(String str) {
            this.path = str;
        }
    }
    public interface ExtraValuesStore {
    }
    public static class HeapBuffer extends Observable<ExtraValuesStore> {
        public HeapBuffer() {
        }
    }

    public AlbumDao(Context context) {
		this.context = context;
        loadVolumes(context);
        // Must run after loadVolumes, since isSdCardMounted reads the volumes list. The value is a
        // snapshot taken at construction and is not refreshed later.
        this.sdCardAvailable = isSdCardMounted();
	}
	
	public static AlbumDao getInstance(Context context) {
		if (instance == null)
			instance = new AlbumDao(context);
		return instance;	
	}
	public List<Volume> loadVolumes(Context context) {
		StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
		// Clearing first keeps repeated calls from duplicating entries.
		volumes.clear();
		try{
			Method method = sm.getClass().getMethod("getVolumeList");//方法不用参数
			Object[] volumeList = (Object[])method.invoke(sm);
			if(volumeList != null){
				for(Object volumeObject:volumeList){//可以 取分区个数
					Volume volume = new Volume();
					// The hidden getDescription method takes a Context, so the same context is
					// passed when it is invoked below.
					Method getDescriptionMethod = volumeObject.getClass().getDeclaredMethod("getDescription", Context.class);
					Method getPathMethod = volumeObject.getClass().getDeclaredMethod("getPath");
					Method isRemovableMethod = volumeObject.getClass().getDeclaredMethod("isRemovable");
					volume.setDescription((String) getDescriptionMethod.invoke(volumeObject, context));
					volume.setPath((String) getPathMethod.invoke(volumeObject));
					// The mount state comes from StorageManager, keyed by the volume's path,
					// rather than from the volume object itself.
					Method getVolumeStateMethod = sm.getClass().getMethod("getVolumeState",String.class);
					volume.setState((String) getVolumeStateMethod.invoke(sm, (String)getPathMethod.invoke(volumeObject)));
					volume.setRemovable((Boolean) isRemovableMethod.invoke(volumeObject));
					LogHelper.print("init,description :"+volume.description+",path : "+volume.path+",isMounted : "+volume.state+",isExternal : "+volume.removable);
					volumes.add(volume);
				}
			}
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}catch(InvocationTargetException e){
			e.printStackTrace();
		}catch(NoSuchMethodException e){
			e.printStackTrace();
		}
		return volumes;
	}
	public Volume findSdCardVolume() {
        synchronized (this.volumes) {
            for (Volume vol : this.volumes) {
                // Both conditions are required. For example, a removable volume whose path lacks
                // "sdcard" is skipped.
                if (vol.removable&&vol.path.contains("sdcard")) {
                    return vol;
                }
            }
            return null;
        }
    }
	public Volume findInternalVolume() {
        synchronized (this.volumes) {
            for (Volume vol : this.volumes) {
                // Returns the first non-removable volume in the order getVolumeList reported them.
                if (!vol.removable) {
                    return vol;
                }
            }
            return null;
        }
    }

    public boolean isSdCardMounted() {
        Volume vol = findSdCardVolume();
        if (vol == null) {
            return false;
        }
        return vol.isMounted();
    }
}
