package viewmodel

/**
 * Map-like container used to pass extra information to a view model factory
 * to help create a view model.
 */
abstract class CreationExtras internal constructor() {
    /**
     * The constructor is internal, so subclasses come only from this module. get is abstract, and
     * Empty ignores this map and always returns null.
     */
    internal val extras = mutableMapOf<Key<*>, Any>()

    /**
     * Returns the value of type [T] stored under the [key]
     * or `null` if no value is stored under it.
     */
    abstract operator fun <T : Any> get(key: Key<T>): T?

    /**
     * An empty implementation of [CreationExtras] which doesn't contain any value.
     */
    object Empty : CreationExtras() {

        /**
         * Always returns `null`.
         */
        override fun <T : Any> get(key: Key<T>): T? = null
    }

    /**
     * A typed key for additional information to help create a view model.
     */
    interface Key<T>
}
