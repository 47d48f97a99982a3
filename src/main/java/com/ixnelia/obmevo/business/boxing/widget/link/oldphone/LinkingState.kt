/*
 * Shares one observable Boolean app-wide; it holds no value until first set.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import androidx.lifecycle.MutableLiveData

object LinkingState {
    val linkingState = MutableLiveData<Boolean>()
}
