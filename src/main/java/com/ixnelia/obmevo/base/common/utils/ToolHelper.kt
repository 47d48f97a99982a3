package com.ixnelia.obmevo.base.common.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Emits a pair on every change of either source, paired with the other source's current value,
 * which is null until it has one. For example, this emitting 1 before other has a value gives (1,
 * null).
 */
fun <T, S> LiveData<T>.combineWith(other: LiveData<S?>): LiveData<Pair<T?, S?>> {
    val result: MediatorLiveData<Pair<T?, S?>> = MediatorLiveData()
    result.addSource(this) { first: T ->
        result.value = Pair(first, other.value)
    }
    result.addSource(other) { second: S? ->
        result.value = Pair(this.value, second)
    }

    return result
}
