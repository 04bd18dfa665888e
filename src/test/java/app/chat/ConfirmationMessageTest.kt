/*
 * Checks two refused answers to the resolution question: one sent after the server set a deadline
 * through requestResolution, and one sent for a Conversation that has only a pre-issue id.
 */
package app.chat

import flipboard.app.AppRunner
import app.conversation.Conversation
import app.exception.ApiException
import app.exception.NetworkErrorType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Answers to the resolution question the server can't take: too late, or on a pre-issue. */
@RunWith(AppRunner::class)
class ConfirmationMessageTest {
    private val f = ChatFixture()
    private val author = Author2("u1", "Jo", Author2.Role.USER, "")

    @After
    fun tearDown() = f.close()

    @Test
    fun anAnswerAfterTheDeadlineMarksTheMessageExpired() {
        f.server.requestResolution(f.issue.issueId!!, 0)
        val message = f.wire(ConfirmationRejectedMessage("", "c-1", 1L, author, 0)).apply { body = "No" }

        // runCatching keeps the thrown error so the message's state can still be checked
        // afterwards; the cast fails the test if the error is not an ApiException.
        val e = runCatching { message.send(f.user, f.issue) }.exceptionOrNull() as ApiException

        assertEquals(NetworkErrorType.CONVERSATION_REOPEN_EXPIRED, e.exceptionType)
        assertEquals(ConfirmationMessage.STATE_EXPIRED, message.state)
        // The expired state must also be written to the stored row's meta, not only held in
        // memory.
        assertTrue(f.row(message)["meta"]!!.contains("\"state\":3"))
    }

    @Test(expected = UnsupportedOperationException::class)
    fun aPreIssueCannotBeAnswered() {
        f.wire(ConfirmationAcceptedMessage("", "c-1", 1L, author, 60)).send(f.user, Conversation(2, null, "pre-1", null))
    }
}
