/*
 * Checks that TextCleaner.clean strips tags, decodes entities and trims ends, and that it returns
 * null for null input or for text left blank after cleaning.
 */
package text

import flipboard.app.AppRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(AppRunner::class)
class TextCleanerTest {
    @Test
    fun markupGoesAndBlankTextBecomesNull() {
        assertEquals("Rain & wind", TextCleaner.clean("  <b>Rain</b> &amp; wind "))
        assertNull(TextCleaner.clean(" <p></p> "))
        assertNull(TextCleaner.clean(null))
    }
}
