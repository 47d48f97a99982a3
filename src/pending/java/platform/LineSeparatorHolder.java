/*
 * Caches the platform line separator once, at class initialization.
 */
package platform;

public class LineSeparatorHolder {
  public static String lineSeparator = Platform.getInstance().getLineSeparator();
}
