package animation

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/** Item animations of the device list: found devices fade in, lost ones fade out. */
class DeviceListItemAnimator(recyclerView: RecyclerView) : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
        addDuration = 200
        removeDuration = 200
    }
}
