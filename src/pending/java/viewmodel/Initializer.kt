package viewmodel

import androidx.lifecycle.r0_2

/**
 * View model creation parameters.
 *
 * @property clazz the class of the view model to be initialized
 * @property initializer a function to initialize the view model
 */
class Initializer<T : r0_2>(
    val clazz: Class<T>,
    val initializer: (extras: CreationExtras) -> T
)
