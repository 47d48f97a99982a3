/*
 * Turns a millisecond timestamp into a short display string by choosing one of eight
 * SimpleDateFormat patterns. The choice depends on whether the time falls in an earlier calendar
 * year and on the language of the context's current locale. The language checks test how the
 * locale's language code ends and run in the order English, Russian, Chinese, with a
 * slash-separated numeric pattern as the fallback.
 */
package com.meizu.datamigration.backup.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {
    public DateFormatter() {
    }

    public static String formatDate(Context context, long time) {
        SimpleDateFormat formatter = null;

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            int yearTime = Calendar.getInstance().get(Calendar.YEAR);
            // Despite its name, this is a difference in calendar years. It is positive only when
            // time lies in an earlier year than now, so those patterns include the year; times in
            // the same or a later year drop it. A time two calendar years back gives 2.
            int day = yearTime - calendar.get(Calendar.YEAR);
            if (day > 0) {
                if (isEnglishLocale(context)) {
                    // The quoted th is a literal placed after every day number, whatever the day.
                    // The English patterns carry no time of day, unlike the Chinese and fallback
                    // ones.
                    formatter = new SimpleDateFormat("MMM dd\'th\', yyyy", context.getResources().getConfiguration().locale);
                } else if (isRussianLocale(context)) {
                    formatter = new SimpleDateFormat("dd.MM.yyyy", context.getResources().getConfiguration().locale);
                } else if (isChineseLocale(context)) {
                    formatter = new SimpleDateFormat("yyyy 年 MM 月 dd 日 HH:mm", context.getResources().getConfiguration().locale);
                } else {
                    formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", context.getResources().getConfiguration().locale);
                }
            } else if (isEnglishLocale(context)) {
                formatter = new SimpleDateFormat("MMM dd\'th\'", context.getResources().getConfiguration().locale);
            } else if (isRussianLocale(context)) {
                formatter = new SimpleDateFormat("dd.MM", context.getResources().getConfiguration().locale);
            } else if (isChineseLocale(context)) {
                formatter = new SimpleDateFormat("MM月dd日 HH:mm", context.getResources().getConfiguration().locale);
            } else {
                formatter = new SimpleDateFormat("MM/dd HH:mm", context.getResources().getConfiguration().locale);
            }

            return formatter.format(new Date(time));
        } catch (Exception e) {
            // Any exception in locale lookup or formatting is printed and turned into an empty
            // string, so callers never see it.
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isEnglishLocale(Context context) {
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        // The check looks only at the end of the language code, so the plain code en matches; the
        // Russian and Chinese checks use the same test.
        return lang.endsWith("en");
    }

    public static boolean isRussianLocale(Context context) {
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        return lang.endsWith("ru");
    }

    public static boolean isChineseLocale(Context context) {
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        return lang.endsWith("zh");
    }
}
