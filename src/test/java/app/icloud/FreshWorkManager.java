package app.icloud;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import java.lang.reflect.Field;

/**
 * Each Robolectric test is a new process with a new Application, but the statics of androidx.startup
 * and WorkManager outlive the test: without this the next test's start-up would keep the first test's
 * WorkManager, whose workers run against that test's Application (its preferences and files).
 */
public final class FreshWorkManager {
    private FreshWorkManager() {
    }

    /** Forgets the started WorkManager, as a new process would; call before the start-up providers. */
    public static void forget() throws ReflectiveOperationException {
        clear(AppInitializer.class, "sInstance");
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
    }

    private static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
