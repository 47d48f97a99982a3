package livedata

import androidx.lifecycle.MutableLiveData

/** LiveData holding one flag. */
class FlagLiveData<T> : MutableLiveData<T>()
