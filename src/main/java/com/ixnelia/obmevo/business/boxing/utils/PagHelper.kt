package com.ixnelia.obmevo.business.boxing.utils

import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixnelia.obmevo.business.boxing.R

/**
 * The home screen's intro poster in the background frame. The PAG animation player is not available, so
 * the poster is shown as a still image; a tap on it is handed to onClick.
 */
class PagHelper(private val container: ViewGroup, private val onClick: () -> Unit) : DefaultLifecycleObserver {
    private var poster: ImageView? = null

    fun loadAnimation() {
        if (poster != null) return
        poster = ImageView(container.context).apply {
            setImageResource(R.mipmap.ic_launcher)
            scaleType = ImageView.ScaleType.CENTER_CROP
            setOnClickListener { onClick() }
        }
        container.addView(poster, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onDestroy(owner: LifecycleOwner) {
        poster?.let { container.removeView(it) }
        poster = null
    }
}
