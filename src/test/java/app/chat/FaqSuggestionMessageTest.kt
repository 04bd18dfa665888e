/*
 * Checks when an FAQ-suggestion message sends its read receipt to the server, what the receipt
 * holds, and that reading it also updates the stored row. It also checks that copy duplicates the
 * FAQ items.
 */
package app.chat

import flipboard.app.AppRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The read receipt of an FAQ-suggestion message. */
@RunWith(AppRunner::class)
class FaqSuggestionMessageTest {
    private val f = ChatFixture()
    private val bot = Author2("bot", "Support bot", Author2.Role.BOT, "")
    private val faqs = listOf(FaqSuggestionMessage.FaqItem("Reset your feed", "Open settings...", "https://help.example/reset"))

    @After
    fun tearDown() = f.close()

    @Test
    fun thePublishIdIsStoredAndTheReceiptSentOnce() {
        val id = f.server.addFaqSuggestion(f.issue.issueId!!, "These may help")
        val message = f.wire(FaqSuggestionMessage(id, "c-1", "These may help", 1L, bot, faqs, "list-1"))

        message.updatePublishId(f.issue, f.user, "faq-1", "pub-1")
        // A second update with another FAQ and publish id must not send a second receipt.
        message.updatePublishId(f.issue, f.user, "faq-2", "pub-2")

        // One receipt only, carrying the message id, the first publish id and the user id.
        assertEquals(listOf(mapOf("message_id" to id, "faq_publish_id" to "pub-1", "user_id" to "u1")), f.server.faqReads())
        assertFalse(message.isUnread)
        assertTrue(f.row(message)["meta"]!!.contains("\"read\":true"))
    }

    @Test
    fun aReceiptTheServerRefusesForGoodStillMarksTheMessageRead() {
        // An id the server never created, with a publish id already passed in, so the server
        // refuses the receipt.
        val message = f.wire(FaqSuggestionMessage("m-unknown", "c-1", "These may help", 1L, bot, faqs, "list-1", false, "pub-1"))

        message.sendReadReceipt(f.issue, f.user)

        assertTrue(f.server.faqReads().isEmpty())
        assertFalse(message.isUnread)
    }

    @Test
    fun aCopySharesNoFaqItems() {
        val message = FaqSuggestionMessage("m-1", "c-1", "t", 1L, bot, faqs, "list-1")
        val copy = message.copy()
        assertEquals(faqs[0].url, copy.faqs[0].url)
        // Same URL but not the same object, so editing the copy's items cannot change the
        // original's.
        assertFalse(faqs[0] === copy.faqs[0])
    }
}
