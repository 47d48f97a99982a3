/*
 * Static file helpers: a recursive byte total for a file or directory tree, and a test on three
 * int bounds.
 */
package com.meizu.datamigration.util;

import java.io.File;

public class FileUtils3 {

  public FileUtils3() {
  }

  public static long getFileSize(File f) {
    long size = 0L;
    if (f.isDirectory()) {
      File[] children = f.listFiles();
      // An unreadable directory makes listFiles return null, so it adds 0 bytes.
      if (children != null) {
        int j = children.length;
        for (int i = 0; i < j; i++) {
          File subFile = children[i];
          if (subFile.isDirectory()) {
            size += getFileSize(new File(subFile.getPath()));
          } else {
            size += subFile.length();
          }
        }
      }
    } else {
      size = f.length();
    }
    return size;
  }

  public static boolean rangesOverlap(int from1, int to1, int from2) {
    // True only when max(to1, from1) equals min(from1, from2); e.g. 3, 1, 4 gives 3 == 3, so true,
    // while 2, 5, 7 gives 5 vs 2, so false.
    if ((Math.max(to1, from1) == Math.min(from1, from2))) {
      return true;
    } else {
      return false;
    }
  }

}
