/*
 * Wraps a flag guarded by one monitor: lock() raises it, unLock() clears it, and waitForResult()
 * blocks the caller while it is raised. Both setters call notifyAll, so a thread waiting in
 * waitForResult wakes and rechecks the flag. The waiter never clears the flag itself, so another
 * thread must call unLock.
 */
package com.ixnelia.obmevo.base.common.utils

import logging.BaseLogger as Logger

/**
 * 自定义的遮挡锁
 */
class BlockingLock(val name: String = "BlockingLock") : Logger("BX-COMMON") {

    private val mLock = Object()

    private var mIsBlocking: Boolean = false

    /**
     * 是否遮挡锁
     */
    fun isLocking(): Boolean {
        synchronized(mLock) {
            return mIsBlocking
        }
    }

    /**
     * 遮挡锁
     */
    fun lock() {
        synchronized(mLock) {
            mIsBlocking = true
            mLock.notifyAll()
        }
    }

    /**
     * 解除遮挡锁
     */
    fun unLock() {
        synchronized(mLock) {
            mIsBlocking = false
            mLock.notifyAll()
        }
    }

    /**
     * block时间，尝试等待, 需要主动unlock()
     * @param timeout 自定义阻塞时长
     * @return 返回是否取消
     */
    fun waitForResult(timeout: Long): Boolean {
        synchronized(mLock) {
            try {
                // Calling isLocking here re-enters the same monitor, which Java allows. wait
                // releases the monitor so that unLock can run meanwhile. A timeout of 0 waits with
                // no limit.
                if (isLocking()) {
                    mLock.wait(timeout)
                    if (isLocking()) {
                        // If the flag is still raised after waking, the timeout passed and the
                        // method reports false. True means the lock was released or was never
                        // held.
                        return false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }

    /**
     * block时间，尝试等待, 需要主动unlock()
     * @return 返回是否取消
     */
    fun waitForResult(): Boolean {
        synchronized(mLock) {
            try {
                if (isLocking()) {
                    mLock.wait()
                    if (isLocking()) {
                        return false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }

    override fun toString(): String {
        return "BlockingLock(name=$name,mIsBlocking=$mIsBlocking)"
    }
}
