/*
 * Holds device and platform checks. At class load, the manufacturer string is classified by
 * comparing its lower-cased form with three fixed names. API-level checks compare
 * Build.VERSION.SDK_INT with fixed bounds. Vendor flags are read through reflection on BuildExt.
 * The text tinting and the primary color both use the same color resource, and the tinting only
 * applies when SimCardUtils.isPolestar is true.
 */
package com.meizu.datamigration.backup.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meizu.datamigration.meizu.R;
import features.RomFeatures;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class SystemUtils {
    /**
     * 0, 1 or 2 for the three recognised manufacturers; stays -1 for any other or an empty
     * manufacturer.
     */
    public static int manufacturerType = -1;

    static {
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            if ("meizu".equals(manufacturer.toLowerCase())) {
                manufacturerType = 0;
            } else if ("xiaomi".equals(manufacturer.toLowerCase())) {
                manufacturerType = 1;
            } else if ("huawei".equals(manufacturer.toLowerCase())) {
                manufacturerType = 2;
            }
        }
        Logger2.logTagged("SystemUtils", "Build.MANUFACTURER = " + manufacturer + " systemType " + manufacturerType);
    }

    public static boolean isOtherLanguage() {
        String currentLanguageCode = Locale.getDefault().getLanguage();
        Logger2.logTagged("SystemUtils", "languageCode is :" + currentLanguageCode);
        // Locale.CHINA, CHINESE and TAIWAN all have the language "zh" and ENGLISH has "en", so
        // this is true for any other language: "fr" gives true and "zh" gives false.
        return !currentLanguageCode.equals(Locale.CHINA.getLanguage()) && !currentLanguageCode.equals(Locale.CHINESE.getLanguage()) && !currentLanguageCode.equals(Locale.ENGLISH.getLanguage()) && !currentLanguageCode.equals(Locale.TAIWAN.getLanguage());
    }

    public static boolean isFeatureOn() {
        return RomFeatures.isFeatureSupported();
    }

    public static boolean isAboveOMr1() {
        // True from API 28 on.
        return Build.VERSION.SDK_INT > 27;
    }

    public static boolean isAboveAndroid10() {
        // True from API 30 on, which is the check the backup paths use to choose the Downloads
        // folder.
        return Build.VERSION.SDK_INT > 29;
    }

    public static boolean isSessionInstallSupported() {
        // True from API 21 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isEnabled() {
        return true;
    }

    public static void tintTextView(View view) {
        // Only takes effect when SimCardUtils.isPolestar is true. Views that are not
        // TextViews are left as they are.
        if (!SimCardUtils.isPolestar()) {
            return;
        }
        try {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(view.getContext().getColor(R.color.fd_sys_color_primary_polestar));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getPrimaryColor(Context context) {
        return context.getColor(R.color.fd_sys_color_primary_polestar);
    }

    /**
     * Each of the four reflection failures is printed and reads as false.
     */
    public static boolean isProductInternational() {
        try {
            return ((Boolean) Class.forName("android.os.BuildExt").getDeclaredMethod("isProductInternational", new Class[0]).invoke((Object) null, new Object[0])).booleanValue();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        }
    }
}
