/*
 * A read-only property delegate that calls its initializer with the owner and property on first
 * read and caches the result. A marker object means unset, so a null result is cached too.
 */
package flipboard.gui

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

private class LazyDelegate<T, V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    private object UninitializedMarker

    private var value: Any? = UninitializedMarker

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == UninitializedMarker)
            value = initializer(thisRef, property)
        return value as V
    }
}
