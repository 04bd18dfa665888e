package app.typography

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import b2.a0_2
import w1.e0_2

// Picks the bundled font resource that matches the style's font weight
private fun findTypeface(
    textStyle: e0_2,
    context: Context,
): Typeface? {
    // Only the weight is read; fontFamily is not consulted. Weights outside these seven give null.
    val resId: Number? = when (textStyle.fontWeight) {
        a0_2.e() -> a7.d_2.e
        a0_2.b() -> a7.d_2.b
        a0_2.a() -> a7.d_2.a
        a0_2.c() -> a7.d_2.c
        a0_2.d() -> a7.d_2.d
        a0_2.f() -> a7.d_2.f
        a0_2.g() -> a7.d_2.g
        else -> null
    }
    return resId?.let { ResourcesCompat.getFont(context, it.toInt()) }
}

/**
 * A null result means no bundled font matched the style's weight.
 */
fun getTypeface(
    textStyle: e0_2,
    context: Context,
): Typeface? {
    return findTypeface(
        textStyle = textStyle,
        context = context,
    )
}
