package livedata

import androidx.lifecycle.MutableLiveData

/** A MutableLiveData that hands each value it takes to onSet before observers see it. */
class PostCallLiveData<T>(private val onSet: (T) -> Unit) : MutableLiveData<T>() {
    override fun setValue(value: T) {
        onSet(value)
        super.setValue(value)
    }
}
