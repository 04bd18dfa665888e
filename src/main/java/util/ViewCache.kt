package util

import android.view.View

/**
 * Views kept for reuse, grouped by key: at most [maxPerKey] per key; [initialKeys] sizes the map.
 */
class ViewCache<K>(initialKeys: Int, private val maxPerKey: Int) {
    private val views = HashMap<K, ArrayDeque<View>>(initialKeys)

    /** Keeps [view] under [key]; dropped when that key already holds [maxPerKey] views. */
    fun put(key: K, view: Any) {
        val kept = views.getOrPut(key) { ArrayDeque() }
        if (view is View && kept.size < maxPerKey) kept.addLast(view)
    }

    /** A kept view of [type] under [key], taken out of the cache; null when there is none. */
    fun <V : View> get(key: K, type: Class<V>): V? {
        val kept = views[key] ?: return null
        val view = kept.firstOrNull { type.isInstance(it) } ?: return null
        kept.remove(view)
        return type.cast(view)
    }
}
