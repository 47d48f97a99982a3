package com.meizu.datamigration.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * Loads a bitmap by url from the in-memory LruCache, then the disk cache, then HTTP. A hit in a
 * lower tier is copied upward.
 */
public class ImageLoader {
    public Context context;
    private final MemoryCache memoryCache;

    public ImageLoader(Context context){
        this.context = context;
        this.memoryCache = new MemoryCache(context);
    }

    public static Context getContext(ImageLoader imageLoader) {
        return imageLoader.context;
    }

    /*
     * Load bitmap from url, use memory cache and disk cache until cache is empty, then download from http server
     */
    public Bitmap loadBitmap(String url){
        // Null only when all three sources fail. The download path logs that case.
        Bitmap result = null;
        // load from memory
        MemoryCache memoryCache = this.memoryCache;
        result = memoryCache.get(url);
        if (result == null) {
            // load from disk
            DiskCache diskCache = new DiskCache(this.context);
            // Constructing the DiskCache trims the cache dir first, so this read may come after
            // deletions.
            result = diskCache.loadFromDisk(url);
            if (result == null) {
                // none is cached, download from http
                BitmapDownloader bitmapDownloader = new BitmapDownloader();
                result = bitmapDownloader.downloadBitmap(url);
                if (result != null) {
                    // put the bitmap downloaded to disk & memory cache
                    DiskCache.save(diskCache, result, url);
                    // Kept in memory even when writeBitmap skipped the disk write for low free
                    // space.
                    memoryCache.put(url, result);
                } else {
                    MigrationLog.logErrorTagged("ImageLoader", "result is null : " + url);
                }
            } else {
                // put to memory, save to disk are not necessary
                memoryCache.put(url, result);
            }
        }
        return result;
    }

    /*
     * Memory Cache, using class LruCache to store url->bitmap map
     */
    public class MemoryCache{
        /**
         * Holds strong references up to memCacheSize bytes. Entries pushed out land in softCache,
         * where the GC may reclaim them.
         */
        public LruCache<String, Bitmap> memoryCache;
        // soft references to bitmaps evicted from memoryCache
        public LinkedHashMap<String, SoftReference<Bitmap>> softCache;
        /**
         * Counts entries, not bytes. The 16th insertion drops the least recently accessed entry.
         */
        protected final static int SOFT_CACHE_SIZE = 15;     // number of cached images

        public MemoryCache(Context context) {
            // The memory class is in MB. For example, 64 gives 1024*1024*64/4 = 16,777,216 bytes
            // of cache.
            int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // use 1/4 of app memory quota
            final int memCacheSize = 1024 * 1024 * memClass / 4;    // app available cache size , class 'MB' => Bytes
            memoryCache = new LruCache<String, Bitmap>(memCacheSize) {// get memCacheSize Bytes

                @Override
                public void entryRemoved(boolean evicted, String key,
                                            Bitmap oldValue, Bitmap newValue) {
                    // LruCache calls this on eviction and also on remove() or a replacing put(),
                    // so those paths feed softCache too.
                    if (oldValue != null){
                        // The entry is removed from the LruCache, put to soft cache
                        softCache.put(key, new SoftReference<Bitmap>(oldValue));
                    }
                }

                @Override
                public int sizeOf(String key, Bitmap value) {
                    if (value != null){
                        // Size is in bytes to match the byte budget. A 100x100 ARGB_8888 bitmap is
                        // 400 * 100 = 40,000.
                        return value.getRowBytes() * value.getHeight();
                    } else {
                        return 0;
                    }
                }
            };
            softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
                    SOFT_CACHE_SIZE, 0.75f, true) { // access order is back to front

                private static final long serialVersionUID = 6040103833179403725L;

                @Override
                public boolean removeEldestEntry(java.util.Map.Entry<String, SoftReference<Bitmap>> eldest) {
                    // Checked after each put, so the map never holds more than 15 entries.
                    return size() > SOFT_CACHE_SIZE;
                }

            };
        }

        public void put(String url, Bitmap bitmap) {
            if (bitmap != null) {
                // get() locks the same object, so puts and lookups on memoryCache don't
                // interleave.
                synchronized (memoryCache) {
                    memoryCache.put(url, bitmap);
                }
            }
        }

        public Bitmap get(String url) {
            Bitmap bitmap = null;
            synchronized (memoryCache) {
                bitmap = memoryCache.get(url);
                if (bitmap != null) { // get from memory
                    // move element to first , update access time
                    memoryCache.remove(url);
                    memoryCache.put(url, bitmap);
                    return bitmap;
                }
            }
            synchronized (softCache) {
                // get from soft reference
                SoftReference<Bitmap> bitmapRef = softCache.get(url);
                if (bitmapRef != null) {
                    bitmap = bitmapRef.get();
                    if (bitmap != null) {
                        // Promoting here may evict other entries from memoryCache into softCache.
                        memoryCache.put(url, bitmap);
                        softCache.remove(url);
                        return bitmap;
                    } else {// soft reference object collected, remove from soft cache
                        softCache.remove(url);
                    }
                }
            }
            return null;
        }
    }

    /*
     * Disk Cache, store url->bitmap map, each bitmap stored as a PNG file named after its url in {cacheDir}/
     */
    public class DiskCache {
        /**
         * Files sit flat in the app's external Pictures dir, one per url, named by toFileName.
         */
        public Context context;

        // trims the cache dir on creation
        public DiskCache(Context context) {
            this.context = context;
            // Every construction lists the dir and may delete files. loadBitmap builds one on each
            // memory miss.
            trimCache(getCacheDir());
        }

        /*
         * save bitmap to disk. Create a file in disk cache dir : {cacheDir}/{url without "/"}
         */
        public static void save(DiskCache diskCache, Bitmap result, String url) {
            diskCache.writeBitmap(result, url);
        }

        /*
         * remove "/" from the url to use it as a file name
         */
        public final String toFileName(String url){
            return url.replaceAll("/", "");
        }

        /*
         * Returns SD/Phone available size at MB unit
         */
        public final int getAvailableMb() {
            long space = EnvironmentUtil2.getAllAvailableSize(ImageLoader.getContext((ImageLoader.this)));
            // Truncates toward zero: 5,767,168 bytes is 5.5 MB and returns 5.
            return (int)(space / (1024d*1024)); // cast to MB size
        }

        /*
         * figure out cache dir
         */
        public final String getCacheDir() {
            String path = "";   // empty if there is no external files dir
            // Null when shared storage is unavailable; the path then stays empty.
            File dir = this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir != null && dir.exists()) {
                path = dir.toString();
            }
            return path;
        }

        /**
         * Bumps mtime so trimCache, which deletes the oldest mtime first, treats recently read
         * files as fresh. The result of setLastModified is ignored.
         */
        public void touchFile(String filename) {
            final File f = new File(filename);
            final long newModifiedTime = System.currentTimeMillis();
            f.setLastModified(newModifiedTime);
        }

        /*
         * load bitmap from disk. Find a file in disk cache dir named {cacheDir}/{url without "/"}
         */
        public Bitmap loadFromDisk(String url) {
            String filename = toFileName(url);
            String path = getCacheDir();
            String filepath = path + "/" + filename;
            MigrationLog.logDebugTagged("ImageLoader", "getImage path : " + filepath);
            File imgFile = new File(filepath);
            if (imgFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                // Null means the file isn't a decodable image, such as a partial write. Deleting
                // it lets the next miss download again.
                if (bitmap != null) {
                    touchFile(filepath);
                    return bitmap;
                } else {
                    // remove incomplete cache file
                    imgFile.delete();
                }
            }
            return null;
        }

        /*
         * Cache manager : delete the oldest cache files when the cache is too large or free space is low.
         * try to reserve >10MB space of SD/Phone available
         * return false if it fails, else return true
         */
        public final boolean trimCache(String dirPath){
            final int MIN_FREE_SPACE_IN_MB = 10;
            final int TRIM_FREE_SPACE_IN_MB = 200;
            final int MAX_CACHE_SIZE = 10; /* unit : MB */
            final double trimRatio = 0.4;

            File dir = new File(dirPath);
            // Null for a missing, empty-path or non-directory dir. Nothing to trim counts as
            // success.
            File[] files = dir.listFiles();
            if (files == null) {
                return true;
            }

            // external storage must be mounted
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                return false;
            }

            // Total bytes in the dir, compared against 10 MB = 10,485,760.
            int dirSize = 0;
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains("")) {
                    dirSize += files[i].length();
                }
            }

            // need to delete files: cache too large or less than 200MB available
            if (dirSize > MAX_CACHE_SIZE * 1024 * 1024 || TRIM_FREE_SPACE_IN_MB > getAvailableMb()) {
                // Deletes 40% of the files plus one, capped at the count. 12 files give (int)(4.8
                // + 1) = 5, and 0 files give 0.
                int removeCount = Math.min((int) ((trimRatio * files.length) + 1), files.length);
                // Sorted by ascending mtime, so the loop deletes the oldest files first.
                Arrays.sort(files, new FileAgeComparator());
                for (int i = 0; i < removeCount; i++) {
                    if (files[i].getName().contains("")) {
                        files[i].delete();
                    }
                }
            }

            // True only with more than 10 MB free afterwards. The constructor ignores this result.
            return getAvailableMb() > MIN_FREE_SPACE_IN_MB;
        }

        /**
         * Writes the bitmap as PNG; the quality argument has no effect for PNG. Returns silently
         * for a null bitmap or under 200 MB free.
         */
        public final void writeBitmap(Bitmap bitmap, String url) {
            FileOutputStream fos = null;
            File f;
            if (bitmap == null) return;
            if(200 > getAvailableMb()) return;
            String filename = toFileName(url);
            String path = getCacheDir();
            MigrationLog.logDebugTagged("ImageLoader", "saveBitmap -> dir : " + path + ", filename : " + filename);
            File dir = new File(path);
            // The mkdirs result is unchecked. A failure surfaces as FileNotFoundException below.
            if(!dir.exists()) {
                dir.mkdirs();
            }
            f = new File(path + "/" + filename);
            try {
                f.createNewFile();
                fos = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException e) {
                MigrationLog.logErrorTagged("ImageFileCache","FileNotFoundException" + " : " + e);
            } catch (IOException e) {
                MigrationLog.logErrorTagged("ImageFileCache","IOException" + " : " + e);
            }finally{
                // Separate try blocks, so a failing flush still lets close run.
                try {
                    fos.flush();
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        public void touchFileUnused() {
        }

        /**
         * Orders files by lastModified ascending; equal times compare as 0.
         */
        public class FileAgeComparator implements Comparator<File> {
            public FileAgeComparator() {
            }

            @Override
            public int compare(File f1, File f2) {
                if (f1.lastModified() > f2.lastModified()){
                    return 1;
                }
                if (f1.lastModified() == f2.lastModified()){
                    return 0;
                }
                return -1;
            }

        }
    }

    /*
     * Get bitmap from http
     */
    public class BitmapDownloader {
        public BitmapDownloader() {
        }

        /**
         * Blocks the calling thread, so don't run it on the main thread. Returns null on any
         * exception and when the body isn't a decodable image.
         */
        public Bitmap downloadBitmap(String url) {
            InputStream in = null;
            MigrationLog.logDebugTagged("ImageGetFromHttp", "downloadBitmap : " + url);
            try {
                okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
                okhttp3.Request request = new okhttp3.Request.Builder().url(url).build();
                in = client.newCall(request).execute().body().byteStream();
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                MigrationLog.logErrorTaggedWithException("ImageGetFromHttp", "Error while retrieving bitmap from " + url, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        MigrationLog.logErrorTagged("ImageGetFromHttp", "Failed to clean up InputStream");
                    }
                }
            }
            return null;
        }
    }
}
