/*
 * Extras that start as a copy of another instance's entries, then read and write values by typed
 * key.
 */
package viewmodel

import viewmodel.CreationExtras.ExtrasKey

class MutableCreationExtras(initialExtras: CreationExtras = CreationExtras.EmptyExtras) : CreationExtras() {
    init {
        map.putAll(initialExtras.map)
    }

    override fun <T> get(key: ExtrasKey<T>): T? = map[key] as T

    operator fun <T> set(key: ExtrasKey<T>, t: T?) {
        map[key] = t
    }
}
