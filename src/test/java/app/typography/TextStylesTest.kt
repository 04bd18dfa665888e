/*
 * Checks TextStyles against a real context: applying a paragraph style to an AppCompatTextView
 * sets its size and colour, and getTypeface returns a typeface for a bundled weight and null for
 * Thin.
 */
package app.typography

import flipboard.app.AppRunner
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.ui.text.font.FontWeight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class TextStylesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun styleIsWrittenOntoATextView() {
        val view = AppCompatTextView(context)
        TextStyles.applyToAppCompatTextView(view, TextStyles.ParagraphStyles.button)

        // textSize is in pixels, so the 16 sp style size is scaled by scaledDensity and compared
        // within 0.01.
        val density = context.resources.displayMetrics.scaledDensity
        assertEquals(16 * density, view.textSize, 0.01f)
        // currentTextColor is a signed ARGB Int, hence toInt on the opaque literal.
        assertEquals(0xFF212121.toInt(), view.currentTextColor)
        assertNotNull(getTypeface(TextStyles.TitleStyles.largeTitle, context))
    }

    @Test
    fun weightsWithoutABundledFontGiveNoTypeface() {
        assertNull(getTypeface(TextStyles.TitleStyles.largeTitle.copy(fontWeight = FontWeight.Thin), context))
    }
}
