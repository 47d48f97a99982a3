package com.ixnelia.obmevo.common.widget.viewmodel

import androidx.lifecycle.LifecycleOwner

/**
 * 共享 ViewModel 的使用者（生命周期拥有者），以 [key] 区分。
 */
interface ShareVmUser : LifecycleOwner {
    /**
     * One binding per key in a store owner; a different user with the same key replaces the old
     * one.
     */
    val key: String
}
