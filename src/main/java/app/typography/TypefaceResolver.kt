/*
 * Resolves a bundled typeface for a TextStyle by its font weight alone, ignoring family, size and
 * style. getTypeface is the public entry point and hands the whole lookup to findTypeface.
 */
package app.typography

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.TextStyle

// Picks the bundled font resource that matches the style's font weight
private fun findTypeface(
    textStyle: TextStyle,
    context: Context,
): Typeface? {
    // The when compares with equals, so FontWeight(400) matches Normal. Weights such as Thin or
    // W250 fall to else and yield null.
    val resId: Number? = when (textStyle.fontWeight) {
        FontWeight.Normal -> a7.d_2.e
        FontWeight.Medium -> a7.d_2.b
        FontWeight.Bold -> a7.d_2.a
        FontWeight.Light -> a7.d_2.c
        FontWeight.ExtraBold -> a7.d_2.d
        FontWeight.SemiBold -> a7.d_2.f
        FontWeight.Black -> a7.d_2.g
        else -> null
    }
    return resId?.let { ResourcesCompat.getFont(context, it.toInt()) }
}

fun getTypeface(
    textStyle: TextStyle,
    context: Context,
): Typeface? {
    return findTypeface(
        textStyle = textStyle,
        context = context,
    )
}
