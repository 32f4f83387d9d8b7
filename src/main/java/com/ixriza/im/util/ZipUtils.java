/*
 * Zips a folder recursively into one archive file. Each file becomes an entry named by its path
 * below the folder, with the parts joined by "/". Directories get no entries of their own, so an
 * empty folder leaves nothing in the archive.
 */
package com.ixriza.im.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** Zips the folder's files (with their paths below it) into zipPath. */
    public static void ZipFolder(String srcPath, String zipPath) throws Exception {
        File source = new File(srcPath);
        // try-with-resources closes the zip stream, writing the archive's end, even when a file
        // fails to read.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            add(zip, source, "");
        }
    }

    private static void add(ZipOutputStream zip, File file, String path) throws IOException {
        File[] children = file.listFiles();
        // listFiles returns null for anything that is not a readable directory, so that thing is
        // copied as a file entry.
        if (children == null) {
            zip.putNextEntry(new ZipEntry(path));
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in chunks of up to 8192 bytes until read returns -1 at end of file.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    zip.write(buffer, 0, n);
                }
            }
            zip.closeEntry();
            return;
        }
        // An empty directory gives an empty array, so it adds no entry.
        for (File child : children) {
            // For example, folder/logs/a.txt becomes the entry "logs/a.txt".
            add(zip, child, path.isEmpty() ? child.getName() : path + "/" + child.getName());
        }
    }
}
