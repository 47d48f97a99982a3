/*
 * Debug screen that shows the wait-select animation over a full-size box while a loading flag is
 * set. A bottom-end button toggles the flag.
 */
package com.ixnelia.obmevo.business.boxing.ui.debug

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ixnelia.obmevo.common.widget.animation.waitselect.WaitSelectAnimationContent

class LottieDebugActivity : AppCompatActivity() {

    val sharedCounter = mutableStateListOf<Int>()
    /**
     * Starts true, so the animation is visible at launch. Because it is held in a field rather
     * than remembered, it keeps its value through recompositions for as long as this activity
     * instance lives.
     */
    private var loading: MutableState<Boolean> = mutableStateOf(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {

            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                // When the flag is false the animation leaves the composition entirely, so
                // switching the flag back composes it anew.
                if (loading.value) {
                    WaitSelectAnimationContent(true)
                }
                Button(
                    onClick = {
                        loading.value = !loading.value
                    },
                    modifier = Modifier.align(Alignment.BottomEnd),
                    content = {
                        Text(text = "点我")
                    }
                )

            }
        }
    }
}
