/*
 * Keeps the protocol's 5G softAP support flag in step with the global Wi-Fi country-code setting.
 * register() subscribes to that setting's URI and reads it once right away, and each change
 * notification reads it again. The setting key is looked up once and then cached.
 */
package app.wlan;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.meizu.datamigration.util.ReflectUtil;

/**
 * Watches the Wi-Fi country code and records whether 5G softAP is supported.
 */
public class CountryCodeObserver extends ContentObserver{

    public Context context;

    /**
     * Cached setting key, filled lazily by resolveCountryCodeKey; null means it has not been
     * looked up yet.
     */
    public String countryCodeKey = null;

    public CountryCodeObserver(Context context, Handler handler) {
        super(handler);
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the WIFI_COUNTRY_CODE constant from Settings.Global by reflection and falls back to
     * the literal key when the constant can't be read, so the key is never null afterwards.
     */
    public final String resolveCountryCodeKey() {
        if (countryCodeKey == null) {
            countryCodeKey = (String) ReflectUtil.getStaticField("android.provider.Settings$Global", "WIFI_COUNTRY_CODE");
            if (countryCodeKey == null) {
                countryCodeKey = "wifi_country_code";
            }
        }
        return countryCodeKey;
    }

    public void register() {
        context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(resolveCountryCodeKey()), true,
                this);
        // Reads the setting immediately so the flag is correct before the first change
        // notification arrives.
        updateCountryCode();
    }

    public final void updateCountryCode() {
        String cc = Settings.Global.getString(context.getContentResolver(), resolveCountryCodeKey());
        // The comparison ignores case, so "CN" also counts; a null or missing setting takes the
        // else branch and clears the flag.
        if ("cn".equalsIgnoreCase(cc)) {
            Log.i("ContryCodeObserver", "WIFI_COUNTRY_CODE is China, 5G softAP is supported by receiver.");
            WlanProtocol.getInstance(context).setCountrySupports5G(true);
        } else {
            Log.i("ContryCodeObserver", "WIFI_COUNTRY_CODE is not China, upsupport 5G softAP");
            WlanProtocol.getInstance(context).setCountrySupports5G(false);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        updateCountryCode();
    }
}
