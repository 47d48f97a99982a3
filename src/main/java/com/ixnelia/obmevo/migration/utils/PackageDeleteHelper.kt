/*
 * Turns the callback-based package delete into a blocking call that returns the delete's return
 * code. The helper acts as its own IPackageDeleteObserver: each delete method takes mLock, starts
 * the delete and then waits on mLock. packageDeleted releases that wait after storing the code in
 * mStatus.
 */
package com.ixnelia.obmevo.migration.utils

import android.content.Context
import android.content.pm.IPackageDeleteObserver
import android.os.Build
import com.ixnelia.obmevo.base.common.utils.BlockingLock

class PackageDeleteHelper(private val context: Context) : IPackageDeleteObserver.Stub() {
    private val mLock: BlockingLock = BlockingLock("uninstall")
    private var mStatus: Int = 0

    override fun packageDeleted(packageName: String, returnCode: Int) {
        mStatus = returnCode
        mLock.unLock()
    }

    fun deletePackage(packageName: String): Int {
        mLock.lock()
        try {
            // Reset so that each call reports only its own result; if no callback arrives before
            // the wait ends, 0 is returned.
            mStatus = 0
            AppUtils2.deletePackage(context, packageName, this)
            if (Build.VERSION.SDK_INT < 26) {
                mLock.waitForResult(5000L)
            } else {
                mLock.waitForResult()
            }
            return mStatus
        } finally {
            mLock.unLock()
        }
    }

    fun deletePackageAsUser(packageName: String, userId: Int): Int {
        mLock.lock()
        try {
            mStatus = 0
            PackageAsUserUtils.deletePackage(context, packageName, userId, this)
            mLock.waitForResult(5000L)
            return mStatus
        } finally {
            mLock.unLock()
        }
    }
}
