/*
 * A key-typed value bag for view-model creation. The map property exposes the mutable backing
 * store itself, and EmptyExtras answers null to every key.
 */
package viewmodel

abstract class CreationExtras {
    interface ExtrasKey<T>

    private val data: MutableMap<ExtrasKey<*>, Any?> = mutableMapOf()

    val map: MutableMap<ExtrasKey<*>, Any?>
        get() = data

    abstract operator fun <T> get(key: ExtrasKey<T>): T?

    object EmptyExtras : CreationExtras() {
        override fun <T> get(key: ExtrasKey<T>): T? = null
    }
}
