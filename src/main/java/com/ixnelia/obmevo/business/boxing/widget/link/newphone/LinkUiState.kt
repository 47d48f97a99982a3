/*
 * Holds a bitmap and some text as Compose state, so composables that read them recompose when they
 * change; plainText is an ordinary field and is not observed.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.newphone

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class LinkUiState {
    var bitmap: Bitmap? by mutableStateOf<Bitmap?>(null)
    var text: String by mutableStateOf("")
    var plainText = ""
}
