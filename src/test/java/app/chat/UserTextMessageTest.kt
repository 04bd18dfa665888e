package app.chat

import flipboard.app.AppRunner
import app.account.User
import app.exception.ApiException
import app.exception.NetworkErrorType
import app.exception.ExceptionType
import app.domain.Delegate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sending the user's text (and smart-intent) messages to the chat server stand-in. */
@RunWith(AppRunner::class)
class UserTextMessageTest {
    private val f = ChatFixture()

    @After
    fun tearDown() = f.close()

    private fun message(author: String = "u1") =
        f.wire(UserTextMessage("", "c-1", 1L, Author2(author, "Jo", Author2.Role.USER, ""))).apply { body = "My feed is empty" }

    @Test
    fun aSentMessageGoesFromSendingToSentAndIsStored() {
        val message = message()
        val seen = ArrayList<MessageStatus?>()
        message.addObserver { seen += (it as UserTextMessage).status }
        val replies = ArrayList<String>()
        f.domain.delegate = object : Delegate {
            override fun onUserReplied(body: String) { replies += body }
            override fun onAuthenticationFailure(userId: String, reason: ExceptionType) = Unit
        }

        message.send(f.user, f.issue)

        assertEquals(listOf(MessageStatus.SENDING, MessageStatus.SENT), seen)
        val stored = f.server.messages(f.issue.issueId!!).single()
        assertEquals(stored["id"], message.serverId)
        assertEquals("txt", stored["type"])
        assertEquals("My feed is empty", f.row(message)["body"])
        assertTrue(f.row(message)["meta"]!!.contains("SENT"))
        assertEquals(listOf("My feed is empty"), replies)
        assertEquals(app.analytics.AnalyticsEventType.MESSAGE_ADDED, f.domain.analyticsManager.events().single().first)
    }

    @Test
    fun aRefusedTokenLeavesTheMessageRetryableAndTellsTheApp() {
        val message = message()
        var refused: ExceptionType? = null
        f.domain.delegate = object : Delegate {
            override fun onUserReplied(body: String) = Unit
            override fun onAuthenticationFailure(userId: String, reason: ExceptionType) { refused = reason }
        }
        try {
            message.send(User("u1", "stale-token"), f.issue)
            fail()
        } catch (e: ApiException) {
            assertEquals(NetworkErrorType.INVALID_AUTH_TOKEN, e.exceptionType)
        }
        assertEquals(MessageStatus.UNSENT_RETRYABLE, message.status)
        assertEquals(NetworkErrorType.INVALID_AUTH_TOKEN, refused)

        // A retry with a good token goes through; the refused attempt left nothing on the server.
        message.send(f.user, f.issue)
        assertEquals(MessageStatus.SENT, message.status)
        assertEquals(1, f.server.messages(f.issue.issueId!!).size)
    }

    @Test
    fun aSmartIntentMessageIsSentAsItsOwnTypeWithItsIntents() {
        val message = f.wire(SmartIntentMessage(listOf("billing", "refund"), "c-2", 1L, Author2("u1", "Jo", Author2.Role.USER, "")))
        message.body = "I was charged twice"

        message.send(f.user, f.issue)

        val stored = f.server.messages(f.issue.issueId!!).single()
        assertEquals("si", stored["type"])
        assertEquals(listOf("billing", "refund"), stored["intents"])
        assertEquals(MessageStatus.SENT, message.status)
    }
}
