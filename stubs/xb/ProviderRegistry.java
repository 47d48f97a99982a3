// Stand-in for the vendor statistics SDK's provider registry (not served): holds the factory
// that hands the SDK its per-type support objects.
package xb;

public final class ProviderRegistry {

    public interface ProviderFactory {
        Object create(int type);
    }

    private static ProviderFactory factory;

    private ProviderRegistry() {
    }

    public static synchronized void setProviderFactory(ProviderFactory providerFactory) {
        factory = providerFactory;
    }

    /** The object the factory gives for [type], or null. */
    public static synchronized Object getProvider(int type) {
        return factory == null ? null : factory.create(type);
    }
}
