package com.ixnelia.obmevo.base.logger.core

/**
 * Entry point for app-level code (crash handling): tag, class name and message go to Logger3.
 */
object AppLogger {

    @JvmStatic
    fun d(tag: String, clzName: String, msg: String) = Logger3.d(tag, clzName, msg)

    @JvmStatic
    fun e(tag: String, clzName: String, msg: String) = Logger3.e(tag, clzName, msg)
}
