/*
 * Application entry point that wires process-wide services on creation. AppBootstrap and
 * StartupTasks initialise first, BackgroundManager starts, and a global RxJava error handler is
 * installed. AppStartup initialisation and its creation event run only when BackupPermissionGate
 * allows them. Under memory pressure it releases cached memory, and on termination it stops
 * BackgroundManager.
 */
package com.meizu.datamigration.backup;

import android.app.Application;

import com.meizu.datamigration.backup.utils.AppStartup;
import com.meizu.datamigration.backup.utils.BackgroundManager;
import com.meizu.datamigration.backup.utils.MemoryUtils;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.net.SocketException;

public class MzBackupApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppBootstrap.init(this);
        StartupTasks.init();
        BackgroundManager.getInstance().start();
        // Installing this replaces RxJava's default for undeliverable errors, which reports them
        // to the thread's uncaught-exception handler.
        initRxErrorHandler();
        if (BackupPermissionGate.isAllowed(getApplicationContext())) {
            AppStartup.init(this);
            AppStartup.onEvent(AppStartup.EVENT_CATEGORY,
                    getPackageName(), "opp_application_create", "1");
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Acts only at TRIM_MEMORY_MODERATE or higher, so the lighter running, UI-hidden and
        // background levels keep cached memory.
        if (level >= TRIM_MEMORY_MODERATE) {
            MemoryUtils.releaseMemory();
        }
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        BackgroundManager.getInstance().stop();
    }

    // Ignores network and interruption errors that RxJava could not deliver; crashes on programming errors.
    private void initRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(new Consumer<Object>() {
            @Override
            public void accept(Object throwable) throws Exception {
                handleRxError((Throwable) throwable);
            }

            public void handleRxError(Throwable e) throws Exception {
                if (e instanceof UndeliverableException) {
                    // UndeliverableException only wraps the real error; if its cause is null, no
                    // branch below matches and the error is dropped.
                    e = e.getCause();
                }

                if (e instanceof IOException || e instanceof SocketException) {
                    return;
                }
                if (e instanceof InterruptedException) {
                    return;
                }
                // NullPointerException, IllegalArgumentException and IllegalStateException go to
                // the current thread's uncaught-exception handler; any type not matched here or
                // above is swallowed.
                if (e instanceof NullPointerException || e instanceof IllegalArgumentException) {
                    Thread.currentThread().getUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);
                    return;
                }
                if (e instanceof IllegalStateException) {
                    Thread.currentThread().getUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);
                    return;
                }
            }
        });
    }
}
