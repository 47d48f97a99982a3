/*
 * Keys each activity by its canonical class name, shared by all instances.
 */
package com.ixnelia.obmevo.common.widget.viewmodel

import androidx.appcompat.app.AppCompatActivity

open class ShareVmActivity : AppCompatActivity(), ShareVmUser {

    override val key: String
        get() = javaClass.canonicalName!!
}
