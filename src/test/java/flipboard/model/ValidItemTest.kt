/*
 * Checks that toValidItem turns a raw FeedItem into its typed form, or gives null when a field
 * that form needs is absent. The item helper builds each case with an id and a source URL, and
 * either can be set to null.
 */
package flipboard.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ValidItemTest {
    private fun item(type: String, id: String? = "1", url: String? = "https://news.example/1") =
        FeedItem(type).apply { this.id = id; sourceURL = url }

    @Test
    fun eachKindBecomesItsValidFormOrNothing() {
        assertTrue(item("post").toValidItem() is PostItem)
        assertNull(item("post", url = null).toValidItem())
        assertNull(item("post", id = null).toValidItem())

        val link = item("section").apply { section = FeedSectionLink().apply { remoteid = "topic/art"; title = "Art" } }
        assertEquals("topic/art", (link.toValidItem() as SectionLinkItem).sectionLink.remoteId)
        assertNull(item("section").toValidItem())

        // A post that carries an ad becomes a NativeAdItem wrapping the valid form of the item it
        // refers to.
        val ad = item("post").apply { flintAd = Ad(); refersTo = item("video", id = "2") }
        val native = ad.toValidItem() as NativeAdItem
        assertTrue(native.item is VideoItem)
    }
}
