/*
 * Checks that a send refused for a bad token leaves the message retryable and reports the refusal
 * to the domain's delegate. It also checks that a later send with the fixture's token succeeds.
 */
package app.chat

import flipboard.app.AppRunner
import app.account.User
import app.exception.ApiException
import app.exception.NetworkErrorType
import app.exception.ExceptionType
import app.domain.Delegate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A user's message the chat server stand-in refuses (the sending itself starts from Settings → Help: ConversationFragmentTest). */
@RunWith(AppRunner::class)
class UserTextMessageTest {
    private val f = ChatFixture()

    @After
    fun tearDown() = f.close()

    private fun message() =
        f.wire(UserTextMessage("", "c-1", 1L, Author2("u1", "Jo", Author2.Role.USER, ""))).apply { body = "My feed is empty" }

    @Test
    fun aRefusedTokenLeavesTheMessageRetryableAndTellsTheApp() {
        val message = message()
        var refused: ExceptionType? = null
        // The delegate records the reason it is given, so the test can check the app was told.
        f.domain.delegate = object : Delegate {
            override fun onUserReplied(body: String) = Unit
            override fun onAuthenticationFailure(userId: String, reason: ExceptionType) { refused = reason }
        }
        try {
            message.send(User("u1", "stale-token"), f.issue)
            // Reached only if send did not throw.
            fail()
        } catch (e: ApiException) {
            assertEquals(NetworkErrorType.INVALID_AUTH_TOKEN, e.exceptionType)
        }
        // After the refusal the status is UNSENT_RETRYABLE, and the same object is then sent again
        // below.
        assertEquals(MessageStatus.UNSENT_RETRYABLE, message.status)
        assertEquals(NetworkErrorType.INVALID_AUTH_TOKEN, refused)

        // A retry with a good token goes through; the refused attempt left nothing on the server.
        message.send(f.user, f.issue)
        assertEquals(MessageStatus.SENT, message.status)
        // Counting the issue's messages after the retry shows it was stored exactly once.
        assertEquals(1, f.server.messages(f.issue.issueId!!).size)
    }
}
