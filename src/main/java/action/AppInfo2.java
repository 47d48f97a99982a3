/*
 * Holds what is known about one installed app being migrated: its package name, APK path and size,
 * data directory, permissions, version, sizes and count, plus a list of file entries that are each
 * measured on disk as they are added. Equality and hashing go by package name alone, so two
 * instances for the same package match in sets and maps. Inherited fields supply the display text,
 * which is the formatted item size, and the context used to load the icon.
 */
package action;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.meizu.datamigration.util.FileUtils2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppInfo2 extends ActionItem {

    public ApplicationInfo appInfo;
    public int count2;
    public String apkPath;
    public long apkSize;
    public long totalSize;
    public long internalSize;
    public String versionName;
    public String dataDir;
    public String packageName;
    public String[] permissions;

    /**
     * Filled only through addEntry in the shown code; computeEntriesSize sums whatever sizes these
     * entries hold.
     */
    public ArrayList<FileEntry> entries = new ArrayList<FileEntry>();

    public AppInfo2(Context context) {
        super(context);
    }

    public void setPermissions(String[] p) {
        permissions = p;
    }

    public void setTotalSize(long size) {
        totalSize = size;
    }

    public void setCount(int count) {
        count2 = count;
    }

    public void setVersionName(String name) {
        versionName = name;
    }

    /**
     * Returns the inherited size formatted as text, not the app's name.
     */
    @Override
    public String getDisplayName() {
        return FileUtils2.formatFileSize(size).toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Only packageName is compared, so entries with different sizes or paths but the same
        // package are equal.
        if (packageName.equals(((AppInfo2) obj).packageName)) {
            return true;
        }
        return false;
    }

    /**
     * Agrees with equals by hashing the package name; a null name hashes to 0.
     */
    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    /**
     * Asks the package manager for the icon on every call, using the ApplicationInfo stored by
     * setAppInfo.
     */
    @Override
    public Drawable getIcon() {
        return context.getPackageManager().getApplicationIcon(appInfo);
    }


    public static class FileEntry {
        public String name;
        public long size;
        public int type;

        public FileEntry(String path, int type) {
            name = path;
            // -1 marks a size not yet measured; addEntry replaces it straight away with the
            // measured size.
            size = -1;
            this.type = type;
        }
    }

    public void addEntry(String absolutePath, int i, AtomicBoolean isCanceled) {
        FileEntry entry = new FileEntry(absolutePath, i);
        // The stored path is relative: rootPath is prefixed before measuring, and isCanceled is
        // passed through so the size walk can see a cancel request.
        entry.size = FileUtils2.getPathSize(ActionBase.rootPath + entry.name, isCanceled);
        entries.add(entry);

    }

    public long getApkSize() {
        return apkSize;
    }


    public String getApkPath() {
        return apkPath;
    }

    public ArrayList<FileEntry> getEntries() {
        return entries;
    }

    public long computeEntriesSize() {
        // Adds up the entry sizes, e.g. entries of 100 and 250 bytes give 350; an entry still
        // holding its -1 placeholder lowers the sum by one.
        long size = 0;
        for (int i = 0; i < entries.size(); i++) {
            size += entries.get(i).size;
        }
        return size;
    }


    public long getInternalSize() {
        return internalSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDataDir() {
        return dataDir;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getCount2() {
        return count2;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public String toString() {
        return "AppInfo [mName=" + itemName + "] + pakName " + packageName + " mTotalSize " + totalSize
            + " mApkSize " + apkSize + " mInternalSize " + internalSize;
    }

    public void setApkSize(long size) {
        apkSize = size;
    }

    public void setAppInfo(ApplicationInfo info) {
        appInfo = info;
    }

    public void setApkPath(String absolutePath) {
        apkPath = absolutePath;
    }

    public void setInternalSize(long size) {
        internalSize = size;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDataDir(String dataDir) {
        this.dataDir = dataDir;
    }

}
