package com.meizu.datamigration.device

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
}
