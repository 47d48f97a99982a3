/*
 * File and stream helpers for the migration: checked single-file copy, UTF-8 reader and writer
 * creation with existence and permission checks, recursive zip creation and unzip with a check
 * that entries stay inside the output folder, and line writers that can pass text through
 * TextCodec. Most methods print I/O errors instead of throwing them, but copy, open and zip
 * methods throw IOException for the caller to handle. closeQuietly is shared by the copy and zip
 * paths to release streams.
 */
package action;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.meizu.datamigration.util.MigrationLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class IoHelper {

    /**
     * Copies with the source's modification time kept and any existing destination deleted first.
     */
    public void copyFile(File src, File dest) throws IOException {
        copyFileChecked(src, dest, true, true);
    }

    /**
     * A null source or destination is only logged and returns without copying or throwing; every
     * other check below throws before any bytes are written.
     */
    public void copyFileChecked(File src, File dest, boolean preserveFileDate, boolean overwriteExists) throws IOException {
        if (src == null) {
            MigrationLog.logDebugTagged("IOHelper", "Source must not be null");
            return;
        }

        if (dest == null) {
            MigrationLog.logDebugTagged("IOHelper", "Destination must not be null");
            return;
        }

        if (!src.exists()) {
            throw new FileNotFoundException("Source '" + src + "' does not exist");
        }
        if (src.isDirectory()) {
            throw new IOException("Source '" + src + "' exists but is a directory");
        }
        // Zero-length sources are refused, so an empty file can never be copied through this path.
        if (src.length() == 0) {
            throw new IOException("Source '" + src + "' exists but the size is 0KB");
        }
        // Canonical paths resolve "." and ".." segments, so "dir/../a.txt" and "a.txt" count as
        // the same file.
        if (src.getCanonicalPath().equals(dest.getCanonicalPath())) {
            throw new IOException("Source '" + src + "' and destination '" + dest + "' are the same");
        }
        // Missing parent directories are created; failure to create them aborts the copy.
        if (dest.getParentFile() != null && dest.getParentFile().exists() == false) {
            if (dest.getParentFile().mkdirs() == false) {
                throw new IOException("Destination '" + dest + "' directory cannot be created");
            }
        }

        // When overwriting is off and the file is writable it is left in place, and doCopyFile's
        // FileOutputStream then truncates it.
        if (dest.exists()) {
            if (overwriteExists) {
                MigrationLog.logDebug("---dest file " + dest + " is exists, will delete it");
                if (!dest.delete()) {
                    throw new IOException("Destination '" + dest + "' delete failed");
                }
            } else {
                if (!dest.canWrite()) {
                    throw new IOException("Destination '" + dest + "' exists but is read-only");
                }
            }
        }

        doCopyFile(src, dest, preserveFileDate);
    }

    public void copyFileByPath(String srcPath, String destPath) throws IOException {
        File src = new File(srcPath);
        File dest = new File(destPath);
        copyFile(src, dest);
    }

    /**
     * Streams the file in 10 KB chunks, checks that both lengths match after the streams are
     * closed, and optionally copies the modification time.
     */
    public final void doCopyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }

        MigrationLog.logDebug("doCopyFile: " + srcFile.getAbsolutePath());
        MigrationLog.logDebug("doCopyFile: " + destFile.getAbsolutePath());
        FileInputStream fis = null;
        FileOutputStream fos = null;
        BufferedInputStream bufferedIs = null;
        BufferedOutputStream bufferedOs = null;

        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            bufferedIs = new BufferedInputStream(fis);
            bufferedOs = new BufferedOutputStream(fos);
            byte[] buffer = new byte[1024 * 10];
            int len;
            while ((len = bufferedIs.read(buffer)) != -1) {
                bufferedOs.write(buffer, 0, len);
                bufferedOs.flush();
            }
        } finally {
            // The buffered output is closed before its FileOutputStream so any bytes still
            // buffered reach the file first.
            closeQuietly(bufferedOs);
            closeQuietly(fos);
            closeQuietly(bufferedIs);
            closeQuietly(fis);
        }

        // The length check runs after closing, e.g. a 20480-byte source that left a 10240-byte
        // copy throws here.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents from '" + srcFile
                + "' to '" + destFile + "'");
        }
        if (preserveFileDate) {
            // The boolean result of setLastModified is ignored, so a failed date copy is silent.
            destFile.setLastModified(srcFile.lastModified());
        }
    }

    /**
     * Skips empty and whitespace-only lines; with lines "", "  " and "x" it returns "x", and at
     * end of stream it returns null.
     */
    public String readNonBlankLine(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() > 0) {
                return line;
            }
        }
        return null;
    }

    /**
     * The stream comes from the context's ContentResolver and must be closed by the caller.
     */
    public InputStream openUriStream(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        return resolver.openInputStream(uri);
    }

    public BufferedReader newUtf8Reader(File file) throws IOException {
        return new BufferedReader(
            new InputStreamReader(openFileInput(file), "utf-8"));
    }

    /**
     * Each failed check throws its own message: missing file, directory, or unreadable file.
     */
    public FileInputStream openFileInput(File file) throws IOException {
        if (!file.exists()) {
            throw new FileNotFoundException("File '" + file +
                "' does not exist");
        }
        if (file.isDirectory()) {
            throw new IOException("File '" + file +
                "' exists but is a directory");
        }
        if (!file.canRead()) {
            throw new IOException("File '" + file + "' cannot be read");
        }
        return new FileInputStream(file);
    }

    /**
     * An existing file must be a writable non-directory; for a new file any missing parent
     * directories are created first. The returned stream truncates an existing file.
     */
    public FileOutputStream openFileOutput(File file) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File'" + file + "' exists but is a directory");
            }
            if (file.canWrite() == false) {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) {
                    throw new IOException("File '" + file + "' could not be created");
                }
            }
        }
        return new FileOutputStream(file);
    }

    public Writer newUtf8Writer(File file) throws IOException {
        return new BufferedWriter(new OutputStreamWriter(
            openFileOutput(file), "utf-8"));
    }

    /**
     * Extracts every entry under outPathString, skips entries whose path resolves outside it, and
     * prints errors instead of throwing; only the final close of the zip stream can throw to the
     * caller.
     */
    public void unzipFolder(String zipFileString, String outPathString) throws IOException {
        MigrationLog.logDebug("unzip folder   zip file String = " + zipFileString + ",   outPathString = " + outPathString);
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFileString));
            // Base folder used by isInsideFolder to check each entry's resolved path.
            File baseFolder = new File(outPathString + File.separator);
            ZipEntry zipEntry;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                // Directory entry names end with a separator, which the next step cuts off before
                // the folder is created.
                if (zipEntry.isDirectory()) {
                    // drop the trailing separator from the folder name
                    szName = szName.substring(0, szName.length() - 1);

                    File folder = new File(outPathString + File.separator + szName);
                    // An entry such as "../x" resolves above the output folder and is skipped.
                    if (!isInsideFolder(baseFolder, folder)) {
                        MigrationLog.logDebug("unzip folder skip entry outside output folder: " + zipEntry.getName());
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(outPathString + File.separator + szName);
                    if (!isInsideFolder(baseFolder, file)) {
                        MigrationLog.logDebug("unzip folder skip entry outside output folder: " + szName);
                        continue;
                    }
                    // Parent folders are created here because a file entry can arrive without a
                    // directory entry of its own.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    FileOutputStream out = null;
                    try {
                        file.createNewFile();
                        // get the output stream of the file
                        out = new FileOutputStream(file);
                        int len;
                        // inZip.read returns -1 at the end of the current entry, so each output
                        // file receives only that entry's bytes.
                        byte[] buffer = new byte[512];
                        // read bytes from zip file one by one and write the bytes to output file
                        while ((len = inZip.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } catch (Exception e) {
                        // An error while writing one file is printed and the loop goes on to the
                        // next entry.
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            // Close the output stream
                            out.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures outside single-file writing, such as an unreadable archive, are printed and
            // stop extraction.
            e.printStackTrace();
        } finally {
            if (inZip != null) {
                inZip.close();
            }
        }

    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops a sibling such as "/out2/x" from passing for base "/out", while "/out/x" passes.
     */
    private boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return targetPath.startsWith(basePath);
    }

    /**
     * Writes the label bytes, the content encoded by TextCodec with cookie 0, then the ending and
     * a newline; getBytes uses the platform default charset.
     */
    public void writeLabeledLine(FileOutputStream fos, String label, String content, String ending) {
        try {
            byte[] labelData = label.getBytes();
            fos.write(labelData);
            content = TextCodec.encode(0, content);
            byte[] contentData = content.getBytes();
            // Copying stops at the first zero byte, e.g. bytes 65, 0, 66 write only 65.
            for (int i = 0; i < contentData.length && 0 != contentData[i]; ++i) {
                fos.write(contentData[i]);
            }
            fos.write((ending + '\n').getBytes());
        } catch (IOException err) {
            err.printStackTrace();
        }
    }

    /**
     * Like writeLabeledLine but without a label or ending; encoding with the given cookie happens
     * only when needCoding is true.
     */
    public void writeLine(FileOutputStream fos, String line, boolean needCoding, int cookie) {
        try {
            if (needCoding) {
                line = TextCodec.encode(cookie, line);
            }
            byte[] data = line.getBytes();
            for (int i = 0; i < data.length && 0 != data[i]; ++i) {
                fos.write(data[i]);
            }
            fos.write("\n".getBytes());
        } catch (IOException err) {
            err.printStackTrace();
        }
    }

    /**
     * Write errors are printed and not passed to the caller.
     */
    public void writeString(Writer out, String line) {
        try {
            out.write(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is ignored and close errors are printed, so cleanup code in finally blocks never throws
     * from here.
     */
    public void closeQuietly(Closeable c) {
        if (c != null) {
            MigrationLog.logDebugRaw("----must close the output stream");
            try {
                c.close();
            } catch (IOException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Adds parentPath + relativePath to the archive with entry names relative to parentPath. A
     * file becomes one entry, an empty or unlistable directory becomes a single entry ending in a
     * separator, and any other directory is walked recursively.
     */
    public final void addToZip(String parentPath, String relativePath, ZipOutputStream out) throws IOException {
        if (out == null) {
            return;
        }

        File file = new File(parentPath + relativePath);

        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(relativePath);

            FileInputStream fis = null;
            BufferedInputStream bis = null;

            try {
                fis = new FileInputStream(file);
                bis = new BufferedInputStream(fis);
                // The entry is started only after the file opens, so a missing file throws before
                // an entry is written.
                out.putNextEntry(zipEntry);
                byte[] buffer = new byte[1024 * 10];

                int len;
                while ((len = bis.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.closeEntry();
            } catch (FileNotFoundException err) {
                err.printStackTrace();
                throw err;
            } catch (IOException err) {
                err.printStackTrace();
                throw err;
            } finally {
                // Closing the FileInputStream first and then its buffered wrapper closes the same
                // file twice; closeQuietly prints any error from the second close.
                closeQuietly(fis);
                closeQuietly(bis);
            }
        } else {
            // File.list returns null when the path is not a listable directory, so such a path is
            // stored as an empty directory entry.
            String fileList[] = file.list();
            if (null == fileList || fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(relativePath + File.separator);
                try {
                    out.putNextEntry(zipEntry);
                } catch (IOException err) {
                    err.printStackTrace();
                    throw err;
                }
            } else {
                for (int i = 0; i < fileList.length; ++i) {
                    addToZip(parentPath, relativePath + File.separator + fileList[i], out);
                }
            }
        }
    }

    /**
     * The archive is rooted at the source's own name, e.g. src "/data/a/logs" gives parentPath
     * "/data/a/" and entries like "logs/x.txt".
     */
    public void zipFiles(String src, String zipString) throws IOException {
        MigrationLog.logDebug("zipFiles src = " + src + ",    zipString= " + zipString);
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(
                zipString)));
            File sourceFile = new File(src);
            addToZip(sourceFile.getParent() + File.separator,
                sourceFile.getName(), out);
            // Closing inside the try lets a failed close be rethrown; the finally call then only
            // matters when an earlier step threw.
            out.close();
        } catch (IOException err) {
            err.printStackTrace();
            throw err;
        } finally {
            closeQuietly(out);
        }
    }
}
