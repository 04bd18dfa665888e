/*
 * Checks FeedItem's follow-reason helpers, which read item_why and franchise_source from
 * additionalUsage.
 */
package app.cache

import flipboard.app.AppRunner
import flipboard.model.FeedItem
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(AppRunner::class)
class FeedItemFollowTest {
    private fun item(why: String?, source: String? = null) = FeedItem().apply {
        additionalUsage = mapOf("item_why" to why, "franchise_source" to source)
    }

    @Test
    fun followReasonsAreToldApart() {
        // person_follow counts as a flip follow but not a like, and person_follow_like still
        // counts as a social follow.
        assertTrue(item("person_follow").isFromSocialFollowFlip())
        assertFalse(item("person_follow").isFromSocialFollowLike())
        assertTrue(item("person_follow_like").isFromSocialFollow())
        assertFalse(item("topic").isFromSocialFollow())
    }

    @Test
    fun phantomFollowIsAFollowFromASourceTheUserLacks() {
        val user = TestApp.start().user
        // The reason is given in mixed case, and the source names a topic the fresh user does not
        // follow.
        val item = item("Person_Follow", "flipboard/topic%2Ftech")
        assertTrue(item.isPhantomFollow())

        // The user's section matches even when its id is not URL-encoded.
        user.getOrCreateSection("flipboard/topic/tech", null, "Tech", null, null, true)
        assertFalse(item.isPhantomFollow())
        // A non-follow reason is not phantom, even for a source the user lacks.
        assertFalse(item("topic", "flipboard/topic%2Fnews").isPhantomFollow())
    }
}
