package flipboard.gui.section

import android.content.res.Resources

/**
 * [count] in words: the format [singularRes] for one, [pluralRes] for more (each takes the count);
 * null for none.
 */
fun pluralString(resources: Resources, count: Int, singularRes: Int, pluralRes: Int): String? = when {
    count <= 0 -> null
    count == 1 -> resources.getString(singularRes, count)
    else -> resources.getString(pluralRes, count)
}
