/*
 * Prepares a zip destination path and then packs a folder into it. buildZip turns an empty or
 * directory-style destination into a full .zip path, creating parent directories when a
 * destination is given. zipAndDeleteSource adds the folder's contents without compression, with
 * AES encryption when a password is given. It then writes the archive comment and deletes the
 * source folder. The deletion only happens after addFolder returns, so a ZipException leaves the
 * source in place.
 */
package com.meizu.datamigration.backup.utils;

import java.io.File;

import org.apache.commons.lang.StringUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class ZipUtils {
    /**
     * A destination ending in a separator is a directory itself; otherwise its last segment is
     * dropped, so "/a/b/c.zip" creates "/a/b". A path with no separator makes substring(0, -1)
     * throw StringIndexOutOfBoundsException.
     */
    public static void ensureParentDir(String destFile) {
        File file;
        if (destFile.endsWith(File.separator)) {
            file = new File(destFile);
        } else {
            file = new File(destFile.substring(0, destFile.lastIndexOf(File.separator)));
        }
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static String buildZip(File file, String destParam) {
        Logger2.logTagged("Zip4jUtils", "build zip start. srcFile:" + file + ". destParam:" + destParam);
        if (StringUtils.isEmpty(destParam)) {
            // With no destination, the archive sits next to the source: "/x/photos" becomes
            // "/x/photos.zip".
            if (file.isDirectory()) {
                destParam = file.getParent() + File.separator + file.getName() + ".zip";
            } else {
                String name = file.getName();
                if (name.contains(".")) {
                    // Only the text after the last dot is removed, so "/x/data.tar.gz" becomes
                    // "/x/data.tar.zip".
                    name = name.substring(0, name.lastIndexOf("."));
                }
                destParam = file.getParent() + File.separator + name + ".zip";
            }
            Logger2.logTagged("Zip4jUtils", "process without dest param success. destParam:" + destParam);
        } else {
            ensureParentDir(destParam);
            // A directory destination gets the source name added, so "/out/" with "notes.txt"
            // becomes "/out/notes.zip".
            if (destParam.endsWith(File.separator)) {
                String name2 = (file.isDirectory() || !file.getName().contains(".")) ? file.getName() : file.getName().substring(0, file.getName().lastIndexOf("."));
                destParam = destParam + name2 + ".zip";
            }
            Logger2.logTagged("Zip4jUtils", "process dest param success. destParam:" + destParam);
        }
        return destParam;
    }

    public static String zipAndDeleteSource(ZipFile zipFile, File file, String rootPath, String archiveOption, String entryOption) throws ZipException {
        ZipParameters parameters = new ZipParameters();
        // STORE writes entries uncompressed.
        parameters.setCompressionMethod(CompressionMethod.STORE);
        parameters.setCompressionLevel(CompressionLevel.FASTEST);
        parameters.setRootFolderNameInZip(rootPath);
        // The folder's contents go under rootPath instead of under a folder named after the
        // source.
        parameters.setIncludeRootFolder(false);
        Logger2.logTagged("Zip4jUtils", "start zip ...");
        // entryOption is the password (the account's user id, empty without an account),
        // archiveOption the archive comment (the encrypted record description).
        if (!StringUtils.isEmpty(entryOption)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            zipFile.setPassword(entryOption.toCharArray());
        }
        zipFile.addFolder(file, parameters);
        // The comment is written through its own handle, so the progress monitor the screen
        // watches keeps the folder's totals.
        new ZipFile(zipFile.getFile()).setComment(archiveOption);
        Logger2.logTagged("Zip4jUtils", "zip complete...");
        Logger2.logTagged("Zip4jUtils", "start delete the source files in new thread");
        // Runs only after the archive and its comment have been written, since either step
        // throwing skips this line.
        MzBackupDataManager.deleteTempFiles(new File[]{file});
        return zipFile.getFile().getPath();
    }
}
