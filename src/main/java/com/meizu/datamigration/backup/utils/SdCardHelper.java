/*
 * Keeps a process-wide list of storage volumes, read through the hidden
 * StorageManager.getVolumeList when the singleton is first built. It also answers which volume to
 * use: the first non-removable one, or the first removable one that is mounted. Paths, mount state
 * and free space all come from that list. The list is only refilled when loadVolumes is called
 * again, and the per-volume state strings are read at load time, so they go stale until then.
 * Listener registration only adds to or removes from the observable.
 */
package com.meizu.datamigration.backup.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.Observable;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import e9.BackupConfigStore;

/**
 * Holds a snapshot of storage volumes taken at construction. Iterating a synchronizedList needs
 * the list's own lock, which getMountedVolume and getUnmountedVolume take.
 */
public class SdCardHelper {
    @SuppressLint({"StaticFieldLeak"})
    public static SdCardHelper instance;
    public Context context = null;
    /**
     * Computed once in the constructor, so it does not follow later card insertion or removal.
     */
    public boolean hasMountedCard = true;
    public StorageListener listener = new StorageListener() {
    };
    public final StorageObservable observable = new StorageObservable();
    public String path;
    /**
     * Filled by loadVolumes in the order the platform reports volumes; that order decides which
     * volume the two lookup methods return first.
     */
    public final List<VolumeInfo> volumes = Collections.synchronizedList(new ArrayList());

    public interface StorageListener {
    }

    public static SdCardHelper getInstance() {
        if (instance == null) {
            instance = new SdCardHelper();
        }
        return instance;
    }

    public static class StorageObservable extends Observable<StorageListener> {
        public StorageObservable() {
        }
    }

    /**
     * The volumes must be loaded before isMounted runs, because isMounted scans them.
     */
    public SdCardHelper() {
        this.path = null;
        Context appContext = BackupConfigStore.getContext();
        this.context = appContext;
        loadVolumes(appContext);
        this.hasMountedCard = isMounted();
    }

    public final String getVolumeState(StorageManager storageManager, String volumePath) {
        StorageVolume storageVolume = storageManager.getStorageVolume(new File(volumePath));
        // A path that matches no volume reports the state "unknown", which VolumeInfo.isMounted
        // treats as not mounted.
        return storageVolume != null ? storageVolume.getState() : "unknown";
    }

    @TargetApi(19)
    public List<VolumeInfo> loadVolumes(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService("storage");
        this.volumes.clear();
        try {
            Method method = storageManager.getClass().getMethod("getVolumeList", new Class[0]);
            Object[] volumeObjects = (Object[]) method.invoke(storageManager, new Object[0]);
            if (volumeObjects != null) {
                for (Object volumeObject : volumeObjects) {
                    if (volumeObject instanceof StorageVolume) {
                        StorageVolume storageVolume = (StorageVolume) volumeObject;
                        VolumeInfo volumeInfo = new VolumeInfo();
                        volumeInfo.setDisplayName(storageVolume.getDescription(context));
                        // On API 30 and up the public getDirectory is used; it can be null, which
                        // leaves the path and state unset, so that volume never counts as mounted.
                        if (Build.VERSION.SDK_INT >= 30) {
                            File directory = storageVolume.getDirectory();
                            if (directory != null) {
                                volumeInfo.setPath(directory.toString());
                            }
                        } else {
                            // Older releases read the path through the hidden getPath method.
                            volumeInfo.setPath((String) volumeObject.getClass().getDeclaredMethod("getPath", new Class[0]).invoke(volumeObject, new Object[0]));
                        }
                        if (volumeInfo.getPath() != null) {
                            volumeInfo.setState(getVolumeState(storageManager, volumeInfo.getPath()));
                        }
                        volumeInfo.setRemovable(storageVolume.isRemovable());
                        Logger2.logTagged("SDCardHelper", "init,description :" + VolumeInfo.displayNameOf(volumeInfo) + ",path : " + VolumeInfo.pathOf(volumeInfo) + ",isMounted : " + VolumeInfo.stateOf(volumeInfo) + ",isExternal : " + VolumeInfo.removableOf(volumeInfo));
                        this.volumes.add(volumeInfo);
                    }
                }
            }
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            Logger2.logTaggedError("SDCardHelper", "getMountPointList -> " + e);
            e.printStackTrace();
        }
        return this.volumes;
    }

    public boolean isMounted() {
        // getMountedVolume already requires a mounted state, so this is true whenever any
        // removable volume is mounted.
        VolumeInfo mountedVolume = getMountedVolume();
        if (mountedVolume == null) {
            return false;
        }
        return mountedVolume.isMounted();
    }

    /**
     * Free bytes of the first mounted removable volume, or 0 when there is none.
     */
    public long getAvailableSize() {
        VolumeInfo mountedVolume = getMountedVolume();
        if (mountedVolume != null) {
            return mountedVolume.getAvailableSize();
        }
        return 0;
    }

    public void registerListener(StorageListener storageListener) {
        this.observable.registerObserver(storageListener);
    }

    public void unregisterListener(StorageListener storageListener) {
        this.observable.unregisterObserver(storageListener);
    }

    public void registerDefaultListener() {
        this.observable.registerObserver(this.listener);
    }

    public String getPath() {
        // Returns the volume path plus a separator, or "" with no mounted removable volume; in
        // that case ensureBackupDir works on the relative "backup/".
        String emptyPath = "";
        VolumeInfo mountedVolume = getMountedVolume();
        if (mountedVolume == null) {
            return emptyPath;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(mountedVolume.getPath());
        sb.append(File.separator);
        return sb.toString();
    }

    public boolean ensureBackupDir() {
        File file = new File(getPath() + "backup/");
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Returns the first volume whose removable flag is false, whatever its mount state, or null
     * when every volume is removable or the list is empty.
     */
    public VolumeInfo getUnmountedVolume() {
        synchronized (this.volumes) {
            for (VolumeInfo volumeInfo : this.volumes) {
                if (!VolumeInfo.removableOf(volumeInfo)) {
                    return volumeInfo;
                }
            }
            return null;
        }
    }

    /**
     * Returns the first volume that is both removable and in the "mounted" state, or null.
     */
    public VolumeInfo getMountedVolume() {
        synchronized (this.volumes) {
            for (VolumeInfo volumeInfo : this.volumes) {
                if (VolumeInfo.removableOf(volumeInfo) && volumeInfo.isMounted()) {
                    return volumeInfo;
                }
            }
            return null;
        }
    }

    /**
     * One entry per platform volume. The static accessors take the entry as an argument and are
     * used by the logging and the two lookup filters.
     */
    public class VolumeInfo {
        public String displayName;
        public String path;
        public boolean removable;
        public String state;

        public static String displayNameOf(VolumeInfo volumeInfo) {
            return volumeInfo.displayName;
        }

        public static String pathOf(VolumeInfo volumeInfo) {
            return volumeInfo.path;
        }

        public static boolean removableOf(VolumeInfo volumeInfo) {
            return volumeInfo.removable;
        }

        public static String stateOf(VolumeInfo volumeInfo) {
            return volumeInfo.state;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setRemovable(boolean removable) {
            this.removable = removable;
        }

        public void setState(String state) {
            this.state = state;
        }

        public VolumeInfo() {
        }

        public boolean isMounted() {
            String currentState = this.state;
            // Only the exact state string "mounted" counts. A null state, set when no path was
            // found, is not mounted.
            return currentState != null && currentState.equals("mounted");
        }

        @SuppressLint({"NewApi"})
        public long getAvailableSize() {
            if (!isMounted()) {
                return 0;
            }
            StatFs statFs = new StatFs(this.path);
            return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        }

        public String getPath() {
            return this.path;
        }
    }
}
