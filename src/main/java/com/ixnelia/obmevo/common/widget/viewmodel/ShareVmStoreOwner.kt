/*
 * Owns one ViewModelStore shared by users, keeping at most one binding per user key. Binding
 * attaches a ShareVmEventObserver to the user's lifecycle; when it reports an unbind, the binding
 * is removed and, once none remain, the store is cleared, dropping its ViewModels.
 */
package com.ixnelia.obmevo.common.widget.viewmodel

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ShareVmStoreOwner : ViewModelStoreOwner {

    private val store = ViewModelStore()
    private val binders = HashMap<String, Binding>()

    override val viewModelStore: ViewModelStore
        get() = store

    fun bind(user: ShareVmUser) {
        val key = user.key
        val old = binders[key]
        if (old != null) {
            // Binding the same user again does nothing; a different user with this key replaces
            // the old binding, whose observer is removed.
            if (old.user == user) return
            unbindBinder(binder = old)
        }
        val observer = ShareVmEventObserver {
            unbind(user)
            if (binders.isEmpty()) {
                store.clear()
            }
        }
        val binding = Binding(user, observer)
        binders[key] = binding
        user.lifecycle.addObserver(binding.eventObserver)
    }

    private fun unbind(user: ShareVmUser) {
        val key = user.key
        val binding = binders[key]
        if (binding != null && binding.user == user) {
            binders.remove(key)
            user.lifecycle.removeObserver(binding.eventObserver)
        } else {
            throw RuntimeException("removeBinder")
        }
    }

    private fun unbindBinder(binder: Binding) {
        unbind(binder.user)
    }

    private class Binding(
        val user: ShareVmUser,
        val eventObserver: ShareVmEventObserver,
    )
}
