/*
 * Runs the initializer registered for the requested class with the given extras. If several are
 * registered for one class, the last one wins; if none matches, require throws
 * IllegalArgumentException.
 */
package viewmodel

import androidx.lifecycle.r0_2
import androidx.lifecycle.t0_2

internal class ViewModelFactory(
    private vararg val initializers: Initializer<*>
) : t0_2.b_2 {
    @Suppress("UNCHECKED_CAST")
    override fun <T : r0_2?> b(modelClass: Class<T>, extras: CreationExtras): T {
        var viewModel: r0_2? = null
        initializers.forEach {
            if (it.clazz == modelClass) {
                viewModel = it.initializer.invoke(extras) as? T
            }
        }
        require(viewModel != null) {
            "No initializer set for given class ${modelClass.name}"
        }
        return viewModel as T
    }
}
