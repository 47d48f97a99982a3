/*
 * ContentProvider used as a startup hook: Android creates providers before Application.onCreate,
 * so onCreate here calls the subclass's onAppInit with the application and logs how many
 * milliseconds it took. Only onCreate does work.
 */
package com.ixnelia.obmevo.base.common.app

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.ixnelia.obmevo.base.common.app.interfaces.IInitiator
import com.ixnelia.obmevo.base.logger.core.Logger3

abstract class BaseApplicationInitiator(private val moduleName: String) : ContentProvider(),
    IInitiator {

    override fun onCreate(): Boolean {
        val startTime = System.currentTimeMillis()
        // The provider's context is cast to Application; a context of another type would throw
        // ClassCastException here.
        onAppInit(context as Application)
        val endTime = System.currentTimeMillis()
        Logger3.d("BX-COMMON", "BaseApplicationInitiator", "onAppInitFinished:${endTime - startTime} ms")
        // Returning true reports the provider as loaded; the duration is wall-clock time, so a
        // start of 1000 and an end of 1042 logs 42 ms.
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        TODO("Not yet implemented")
    }

    override fun getType(uri: Uri): String? {
        TODO("Not yet implemented")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        TODO("Not yet implemented")
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        TODO("Not yet implemented")
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        TODO("Not yet implemented")
    }

}
