/*
 * Wraps a boolean flag in a monitor so threads can set or clear it and block on it. await blocks
 * only while the flag is set and reports whether the flag was clear after waking. signal and reset
 * both notify a single waiter.
 */
package com.meizu.datamigration.util;

public class SignalFlag {
    public final Object mLock = new Object();
    public boolean mSignaled = false;

    /**
     * 检查信号量是否已设置
     */
    public boolean isSignaled() {
        synchronized (mLock) {
            return mSignaled;
        }
    }

    /**
     * 设置信号量并唤醒等待线程
     */
    public void signal() {
        synchronized (mLock) {
            mSignaled = true;
            mLock.notify();
        }
    }

    /**
     * 重置信号量并唤醒等待线程
     */
    public void reset() {
        synchronized (mLock) {
            mSignaled = false;
            mLock.notify();
        }
    }

    /**
     * 等待信号量（无超时）
     *
     * @return 等待结束后不再处于信号状态时返回 true
     */
    public boolean await() {
        synchronized (mLock) {
            try {
                // Waits only while the flag is set; a clear flag returns true at once, and an
                // interrupt is printed and yields false.
                if (isSignaled()) {
                    mLock.wait();
                    return !isSignaled();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * 等待信号量（带超时）
     *
     * @param timeout 超时时间（毫秒）
     * @return 等待结束后不再处于信号状态时返回 true
     */
    public boolean awaitWithTimeout(long timeout) {
        synchronized (mLock) {
            try {
                if (isSignaled()) {
                    // A timeout of 0 waits with no limit; if the time runs out with the flag still
                    // set, the result is false.
                    mLock.wait(timeout);
                    return !isSignaled();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
}
