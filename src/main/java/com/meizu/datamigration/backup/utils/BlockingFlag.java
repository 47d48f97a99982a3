/*
 * A lock-guarded boolean that one thread sets or clears while another waits for it to be cleared.
 * await and awaitTimeout block only while the flag is set, and signalReady and reset each wake a
 * single waiting thread.
 */
package com.meizu.datamigration.backup.utils;

public class BlockingFlag {
    public Object lock = new Object();
    public boolean ready = false;

    public BlockingFlag() {
    }

    public boolean isReady() {
        synchronized (this.lock) {
            return this.ready;
        }
    }

    public void signalReady() {
        synchronized (this.lock) {
            this.ready = true;
            this.lock.notify();
        }
    }

    public void reset() {
        synchronized (this.lock) {
            this.ready = false;
            this.lock.notify();
        }
    }

    /**
     * Returns true at once when the flag is already clear. Otherwise it waits for one notify and
     * returns true only if the flag was cleared by then, so a wake-up from signalReady or an
     * interrupt gives false.
     */
    public boolean await() {
        synchronized (this.lock) {
            try {
                if (this.isReady()) {
                    this.lock.wait();
                    return !this.isReady();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }

    public boolean awaitTimeout(long timeout) {
        synchronized (this.lock) {
            try {
                if (this.isReady()) {
                    // The same test with a time limit; when the timeout expires and the flag is
                    // still set, the result is false.
                    this.lock.wait(timeout);
                    return !this.isReady();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }
}
