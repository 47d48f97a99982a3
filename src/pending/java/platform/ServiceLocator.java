/*
 * Central factory: getServiceMap forwards to the selected Platform's services, while each create
 * method builds a fresh default instance on every call, so no instance is shared between callers.
 */
package platform;

import java.util.Map;

public class ServiceLocator {
  public static Map<Class<?>, Object> getServiceMap() {
    return Platform.getInstance().getServices();
  }

  public static cache.MemoryCache createMemoryCache() {
    // The capacity is 1024 * 1024 = 1,048,576; its unit is defined by SizedMemoryCache.
    return new cache.SizedMemoryCache(1024 * 1024L);
  }

  public static client.Client createClient() {
    return new client.DefaultClient();
  }

  public static interceptor.Interceptor createInterceptor() {
    return new interceptor.DefaultInterceptor();
  }

  public static logger.Logger createLogger() {
    return new logger.NamedLogger("log");
  }

  public static tracker.Tracker createTracker() {
    return new tracker.DefaultTracker();
  }

  public static encoder.Encoder createEncoder() {
    return new encoder.DefaultEncoder();
  }

  public static scheduling.Scheduler createScheduler() {
    return new scheduling.DefaultScheduler();
  }

  public static filter.Filter createFilter() {
    return new filter.DefaultFilter();
  }

  public static reader.Reader createReader() {
    return new reader.DefaultReader();
  }

  public static writer.Writer createWriter() {
    return new writer.DefaultWriter();
  }
}
