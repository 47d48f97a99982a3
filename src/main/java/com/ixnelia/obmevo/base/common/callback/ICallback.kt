/*
 * Generic single-method callback that delivers one value of type T.
 */
package com.ixnelia.obmevo.base.common.callback

interface ICallback<T> {
    fun onCallback(t: T)
}
