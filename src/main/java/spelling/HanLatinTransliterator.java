package spelling;

import android.icu.text.Transliterator;

/**
 * Spells a non-ASCII character (e.g. a Chinese app name's first letter) in Latin letters, so
 * AppInfo can sort names by their spelling.
 */
public class HanLatinTransliterator {
    private static Transliterator transliterator;

    public static synchronized String transliterate(char c) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(String.valueOf(c));
    }
}
