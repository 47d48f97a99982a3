package com.meizu.datamigration.util;

import java.io.File;

import kb.ArchiveEntrySource;
import kb.TarEntry;

/**
 * 数据源工厂
 */
public class SourceFactory {

    /**
     * 根据数据源类型创建文件数据源
     *
     * @param sourceType 数据源类型
     * @param file       文件对象
     * @param name       数据源名称
     * @return 数据源实例
     */
    public static TarEntry createFileSource(int sourceType, File file, String name) {
        // Type 1 builds a plain TarEntry. Any other value builds an ArchiveEntrySource.
        if (sourceType == 1) {
            return new TarEntry(file, name);
        }
        return new ArchiveEntrySource(file, name);
    }

    /**
     * 根据数据源类型创建字节数组数据源
     *
     * @param sourceType 数据源类型
     * @param byteData   字节数据
     * @return 数据源实例
     */
    public static TarEntry createBufferSource(int sourceType, byte[] byteData) {
        if (sourceType == 1) {
            return new TarEntry(byteData);
        }
        return new ArchiveEntrySource(byteData);
    }

    /**
     * 交换数据源类型
     *
     * @param sourceType 当前数据源类型
     * @return 切换后的数据源类型
     */
    public static int toggleSourceType(int sourceType) {
        // Maps 2 to 1 and every other value, including 1, to 2.
        if (sourceType == 2) {
            return 1;
        }
        return 2;
    }
}
