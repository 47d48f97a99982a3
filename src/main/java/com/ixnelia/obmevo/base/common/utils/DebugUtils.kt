/*
 * Debug logging helpers that time a plain or suspending block and report whether the caller runs
 * on the main thread.
 */
package com.ixnelia.obmevo.base.common.utils

import android.os.Looper
import logging.BaseLogger as Logger

object DebugUtils : Logger("DebugUtils"){

    inline fun <T> debugSpendTime(tag:String, block:() -> T):T{
        val start = System.currentTimeMillis()
        // apply logs after the block returns and passes its result through unchanged. If the block
        // throws, no time is logged.
        return block().apply {
            logInfo("$tag spendTime = ${System.currentTimeMillis() - start}")
        }

    }

    suspend inline fun <T> suspendDebugSpendTime(tag:String,crossinline block:suspend () -> T):T{
        logInfo("$tag spendTime start")
        val start = System.currentTimeMillis()
        return block().apply {
            logInfo("$tag spendTime = ${System.currentTimeMillis() - start}")
        }
    }

    fun checkMainThread(tag:String = ""){
        // A thread without a looper also compares unequal here, so it is logged as a work thread.
        if(Looper.getMainLooper() == Looper.myLooper()){
            logInfo("$tag in main thread")
        }else{
            logError("$tag in work thread = ${Thread.currentThread().name}")
        }
    }

    fun logThread(tag:String){
        logInfo("$tag current thread = ${Thread.currentThread()}")
    }
}
