package util

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property stored in shared preferences. */
interface PreferenceProperty<T> : ReadWriteProperty<Any?, T>

/**
 * Reads and writes one key (the property's own name when name is null) with the getter and
 * putter of its type; a write is applied at once.
 */
class SharedPreferencesProperty<T>(
    private val preferences: SharedPreferences,
    private val name: String?,
    private val defaultValue: T,
    private val getter: SharedPreferences.(String, T) -> T,
    private val putter: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
) : PreferenceProperty<T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        preferences.getter(name ?: property.name, defaultValue)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        preferences.edit().putter(name ?: property.name, value).apply()
    }
}
