// Stand-in for Flyme's package manager extension (flyme.pm.PackageManagerExt, vendor framework, not
// served): the system-side copy of an app's private data folder, and handing a folder back to its app.
package flyme.pm;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PackageManagerExt {
    private static final PackageManagerExt INSTANCE = new PackageManagerExt();

    public static PackageManagerExt getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Copies an app's data folder: destPath ends up holding what srcPath holds. srcPath is the data
     * folder itself, or a staging folder that holds it under destPath's name (package name), as the
     * restores pass it. 0 on success, -1 on failure.
     */
    public int backupData(String srcPath, String destPath) {
        File src = new File(srcPath);
        File staged = new File(src, new File(destPath).getName());
        if (staged.isDirectory()) {
            src = staged;
        }
        if (!src.isDirectory()) {
            return -1;
        }
        try {
            copy(src, new File(destPath));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Gives the folder back to the package; this host keeps one owner for all files, so there is nothing to change. */
    public int restoreAndroidDataOwner(String dir, String packageName) {
        return new File(dir).exists() ? 0 : -1;
    }

    private static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            if (!dest.isDirectory() && !dest.mkdirs()) {
                throw new IOException("cannot create " + dest);
            }
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(dest, child.getName()));
                }
            }
        } else {
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
