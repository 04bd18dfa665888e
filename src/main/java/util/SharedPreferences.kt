package util

import android.content.SharedPreferences

/**
 * Create boolean shared preference property, default false.
 */
fun SharedPreferences.booleanPref(
        name: String? = null, defaultValue: Boolean = false): PreferenceProperty<Boolean> {
    // Each factory pairs the getter and Editor putter of the same type, so a property reads back
    // the type it writes.
    return SharedPreferencesProperty(
            this, name, defaultValue, SharedPreferences::getBoolean,
            SharedPreferences.Editor::putBoolean)
}

/**
 * Create long shared preference property, default -1.
 */
fun SharedPreferences.longPref(
        name: String? = null, defaultValue: Long = -1L): PreferenceProperty<Long> {
    return SharedPreferencesProperty(
            this, name, defaultValue, SharedPreferences::getLong,
            SharedPreferences.Editor::putLong)
}

/**
 * Create string shared preference property, default null.
 */
fun SharedPreferences.stringPref(
        name: String? = null, defaultValue: String? = null): PreferenceProperty<String?> {
    // getString can return the null default.
    return SharedPreferencesProperty(
            this, name, defaultValue, SharedPreferences::getString,
            SharedPreferences.Editor::putString)
}
