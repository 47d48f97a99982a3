/*
 * Selects a platform implementation once, when the class loads: if android.os.Build can be loaded
 * the Android variant is used, otherwise the base one. The instance supplies a service map, the
 * line separator and a print sink, read by LineSeparatorHolder and ServiceLocator.
 */
package platform;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Platform {
  public static final Platform instance = create();

  public static Platform create() {
    try {
      // Loading succeeds only where the Android framework classes are present, which decides the
      // variant.
      Class.forName("android.os.Build");
      return new AndroidPlatform();
    } catch (ClassNotFoundException ignored) {
    }

    return new Platform();
  }

  public static Platform getInstance() {
    return instance;
  }

  public Map<Class<?>, Object> getServices() {
    return Collections.emptyMap();
  }

  @SuppressLint("NewApi")
  public String getLineSeparator() {
    return System.lineSeparator();
  }

  public void print(String message) {
    System.out.println(message);
  }

  public static class AndroidPlatform extends Platform {

    /**
     * Built once in the static block and wrapped unmodifiable, so callers of getServices cannot
     * add or replace the Bundle and Intent handlers.
     */
    public static final Map<Class<?>, Object> defaultServices;

    static {
      Map<Class<?>, Object> map = new HashMap<>();
      map.put(Bundle.class, new handler.BundleHandler());
      map.put(Intent.class, new handler.IntentHandler());

      defaultServices = Collections.unmodifiableMap(map);
    }

    @Override
    public Map<Class<?>, Object> getServices() {
      return defaultServices;
    }

    @Override
    public String getLineSeparator() {
      return System.lineSeparator();
    }

    @Override
    public void print(String message) {
      // Messages go to the Android log at warning level under the tag XLog instead of standard
      // output.
      Log.w("XLog", message);
    }
  }
}
