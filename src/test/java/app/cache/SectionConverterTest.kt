/*
 * Checks how a feed item turns into a section. An item with no section link gives null. A linked
 * item gives a new section with the link's remote id and title. Once the user follows that remote
 * id, the conversion returns the user's own section object.
 */
package app.cache

import flipboard.app.AppRunner
import app.cache.SectionConverter.toSection
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(AppRunner::class)
class SectionConverterTest {
    @Test
    fun itemBecomesTheUsersSectionOrANewOne() {
        val user = TestApp.start().user
        assertNull(FeedItem().toSection())

        val link = FeedSectionLink().apply { remoteid = "user/42"; title = "Jane"; service = "flipboard" }
        val created = FeedItem(link).toSection()!!
        assertEquals("user/42", created.remoteId)
        assertEquals("Jane", created.title)

        val followed = user.findOrCreateSection("user/42", null, "Jane", null, null, true)
        // assertSame rather than assertEquals, so the converter must return the followed instance
        // itself.
        assertSame(followed, FeedItem(link).toSection())
    }
}
