/*
 * Supplies ViewModels from two scopes. activityViewModel and instanceViewModel share one
 * process-wide store per class in viewModelStores, so both return the same instance for a class.
 * componentViewModel uses the activity's own store. clearViewModel drops a class's store and
 * clears its ViewModels, so the next request creates a fresh one.
 */
package com.ixnelia.obmevo.common.widget.utils

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel

internal val viewModelStores = hashMapOf<String, ViewModelStoreHolder>()

fun <T : ViewModel> Activity.activityViewModel(clazz: Class<T>): T {
    // The canonical name is the key, and a class without one makes !! throw.
    val key = clazz.canonicalName!!
    val store = getOrCreateStoreHolder(key)

    val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(this.application)

    return ViewModelProvider(store, factory).get(clazz)
}

private fun getOrCreateStoreHolder(key: String): ViewModelStoreHolder {
    if (!viewModelStores.containsKey(key)) {
        viewModelStores[key] = ViewModelStoreHolder()
    }

    return viewModelStores[key]!!
}

fun <T : ViewModel> ComponentActivity.componentViewModel(clazz: Class<T>): T {
    val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(this.application)

    return ViewModelProvider(this, factory).get(clazz)
}

@Composable
fun <T : ViewModel> instanceViewModel(clazz: Class<T>): T {
    val key = clazz.canonicalName!!
    val store = getOrCreateStoreHolder(key)

    return viewModel(modelClass = clazz, viewModelStoreOwner = store)
}

fun <T : ViewModel> clearViewModel(clazz: Class<T>) {
    val key = clazz.canonicalName

    // An unknown key makes remove return null, so the call does nothing.
    viewModelStores.remove(key)?.viewModelStore?.clear()
}
