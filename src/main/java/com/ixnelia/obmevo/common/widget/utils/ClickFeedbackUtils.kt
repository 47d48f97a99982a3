package com.ixnelia.obmevo.common.widget.utils

import android.content.Context
import android.media.AudioManager

/**
 * The feedback a tap on a Bx widget gives: the system key-click sound.
 */
object ClickFeedbackUtils {
    fun perform(context: Context) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        audioManager?.playSoundEffect(AudioManager.FX_KEY_CLICK)
    }
}
