// Stand-in for the Flyme safe-box constants (loader.AppIconLoader, not served): where the safe box
// keeps its database of protected files.
package loader;

public final class AppIconLoader {

    public static final String PROTECT_DB_PATH = "/data/data/com.meizu.safe/databases/protect_file.db";

    private AppIconLoader() {
    }
}
