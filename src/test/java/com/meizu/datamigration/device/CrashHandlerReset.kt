package com.meizu.datamigration.device

import android.os.Handler
import android.os.Looper
import com.ixnelia.obmevo.base.common.crash.BXCrashHandler
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * When a test starts the program, its crash handler (BXCrashHandler) becomes the JVM's default
 * uncaught-exception handler, and it ends the process as it would on a device. All tests share one
 * JVM, so after each test the handler is handed back: a thread left over from one test can't end
 * the next one's run.
 */
class CrashHandlerReset : RunListener() {
    override fun testFinished(description: Description) {
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    companion object {
        /**
         * Takes the place of the crash handler the program installs at its start: an uncaught exception
         * on any thread is printed with its stack trace and thrown on the main looper, so the running
         * test (or the start command) fails with it instead of the JVM ending without a word.
         */
        fun reportUncaught() {
            // the program installs its handler on its start-up thread
            val end = System.currentTimeMillis() + 10_000
            while (Thread.getDefaultUncaughtExceptionHandler() !is BXCrashHandler && System.currentTimeMillis() < end) Thread.sleep(5)
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                System.err.println("Uncaught exception on thread ${thread.name}:")
                e.printStackTrace()
                Handler(Looper.getMainLooper()).post { throw AssertionError("uncaught exception on thread ${thread.name}", e) }
            }
        }
    }
}
