/*
 * Collects class-to-initializer pairs and turns them into a ViewModelFactory, which matches
 * classes by their Java Class objects.
 */
package viewmodel

import androidx.lifecycle.r0_2
import androidx.lifecycle.t0_2
import kotlin.reflect.KClass

class ViewModelFactoryBuilder {

    val initializers = mutableListOf<Initializer<*>>()

    fun <T : r0_2> addInitializer(
        clazz: KClass<T>,
        initializer: (extras: CreationExtras) -> T
    ) {
        val vmClass: Class<T> = clazz.java
        val initializerData = Initializer(vmClass, initializer)
        initializers.add(initializerData)
    }

    fun build(): t0_2.b_2 {
        // Copies the list, so later additions don't reach this factory.
        return ViewModelFactory(*initializers.toTypedArray())
    }
}
