package com.meizu.datamigration.util;

import android.icu.text.Transliterator;

/**
 * Latin spelling of a name (Chinese characters as pinyin), used to sort and index items by letter.
 */
public final class PinyinUtil {

    private static Transliterator transliterator;

    private PinyinUtil() {
    }

    public static synchronized String getPinyin(String text) {
        if (text == null) {
            return null;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }
}
