/*
 * Maps a file's MIME type and name to a small list-icon drawable resource. A static table built
 * once at class load covers exact document, archive, contact and package types. getFileIcon
 * consults that table first, falls back to image, video and audio prefixes, and finally lets
 * isUpdateFile override everything with the binary icon.
 */
package com.meizu.datamigration.util;

import com.meizu.datamigration.meizu.R;

import java.util.HashMap;
import java.util.Map;

/**
 * MIME 到文件图标的静态映射工具类
 */
public class FileIconMapper {

    /**
     * Keys are compared exactly, so lookups are case-sensitive; no null key is stored, so a null
     * MIME always misses here.
     */
    public static Map<String, Integer> mimeIconMap;

    static {
        mimeIconMap = new HashMap<String, Integer>();

        // 网页文档
        mimeIconMap.put("text/html", R.drawable.mz_ic_list_html_small);

        // 文本文档
        mimeIconMap.put("text/plain", R.drawable.mz_ic_list_txt_small);

        // 压缩文件
        mimeIconMap.put("application/rar", R.drawable.mz_ic_list_zip_small);
        mimeIconMap.put("application/zip", R.drawable.mz_ic_list_zip_small);

        // Word 文档
        mimeIconMap.put("application/msword", R.drawable.mz_ic_list_doc_small);
        mimeIconMap.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", R.drawable.mz_ic_list_doc_small);
        mimeIconMap.put("application/vnd.openxmlformats-officedocument.wordprocessingml.template", R.drawable.mz_ic_list_doc_small);

        // PowerPoint 文档
        mimeIconMap.put("application/vnd.ms-powerpoint", R.drawable.mz_ic_list_ppt_small);
        mimeIconMap.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", R.drawable.mz_ic_list_ppt_small);
        mimeIconMap.put("application/vnd.openxmlformats-officedocument.presentationml.template", R.drawable.mz_ic_list_ppt_small);
        mimeIconMap.put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", R.drawable.mz_ic_list_ppt_small);

        // Excel 文档
        mimeIconMap.put("application/vnd.ms-excel", R.drawable.mz_ic_list_xls_small);
        mimeIconMap.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", R.drawable.mz_ic_list_xls_small);
        mimeIconMap.put("application/vnd.openxmlformats-officedocument.spreadsheetml.template", R.drawable.mz_ic_list_xls_small);

        // PDF 文件
        mimeIconMap.put("application/pdf", R.drawable.mz_ic_list_pdf_small);

        // VCF 联系人
        mimeIconMap.put("text/x-vcard", R.drawable.mz_ic_list_vcf_small);

        // APK 包
        mimeIconMap.put("application/vnd.android.package-archive", R.drawable.mz_ic_list_app_small);
    }

    /**
     * 根据 MIME 获取文件图标
     */
    public static int getFileIcon(String name, String mime) {
        // The unknown icon is the result when neither the table nor a media prefix matches, for
        // example for "application/json".
        int icon_id = R.drawable.mz_ic_list_unknow_small;

        if (mimeIconMap.containsKey(mime)) {
            icon_id = mimeIconMap.get(mime).intValue();
        } else if (mime != null) {
            // Only this fallback lowercases, so "IMAGE/PNG" still gets the photo icon while
            // "TEXT/PLAIN" misses the table and ends with the unknown icon.
            if (mime.toLowerCase().startsWith("image/")) {
                icon_id = R.drawable.mz_ic_list_photo_small;
            } else if (mime.toLowerCase().startsWith("video/")) {
                icon_id = R.drawable.mz_ic_list_movie_small;
            } else if (mime.toLowerCase().startsWith("audio/")) {
                icon_id = R.drawable.mz_ic_list_music_small;
            }
        }

        // Checked last so an update package wins over its MIME; "update.zip" with
        // "application/zip" gets the bin icon, not the zip icon.
        if (isUpdateFile(name)) {
            icon_id = R.drawable.mz_ic_list_bin_small;
        }
        return icon_id;
    }

    /**
     * 判断是否为系统更新文件
     */
    public static boolean isUpdateFile(String name) {
        if (name == null) return false;

        String lowerCaseName = name.toLowerCase();

        if (lowerCaseName.contains("update")) {
            // The first "zip" must be the final three characters: "update.zip" gives indexOf 7,
            // equal to 10 - 3, and passes, while "zip_update.zip" finds it at 0 and fails.
            if (lowerCaseName.endsWith("zip") && lowerCaseName.indexOf("zip") == lowerCaseName.length() - 3) {
                return true;
            } else if (lowerCaseName.endsWith("bin")) {
                return true;
            }
        }
        return false;
    }
}
