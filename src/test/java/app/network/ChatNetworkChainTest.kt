/*
 * Tests four links of the chat request chain: IdempotentNetwork, ErrorMappingNetwork, AuthNetwork
 * over GuardNetwork, and ResponseCheckNetwork. Each is wrapped around a scripted final Network
 * built by last. That final link appends each RequestData it receives to seen and returns the next
 * scripted answer. Tests can therefore assert both on what reached the end of the chain and on
 * what came back. JUnit creates a new instance for each test, so seen starts empty every time.
 */
package app.network

import flipboard.app.AppRunner
import app.exception.ApiException
import app.exception.NetworkErrorType
import app.http.RequestData
import app.http.Response
import app.platform.Platform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules of the chat request chain's links, on a recording last link. */
@RunWith(AppRunner::class)
class ChatNetworkChainTest {
    private val platform = Platform(RuntimeEnvironment.getApplication(), "key", null)
    private val seen = ArrayList<RequestData>()

    /** A last link that records each request and answers with [answers] in turn. */
    private fun last(vararg answers: () -> Response) = object : Network {
        // Each call consumes one answer in order, so a test must script at least as many answers
        // as the requests it makes.
        var i = 0
        override fun makeRequest(requestData: RequestData): Response {
            seen += requestData
            return answers[i++]()
        }
    }

    /**
     * Nullable values let a test pass a parameter that should be dropped before sending, such as
     * refers below.
     */
    private fun request(vararg params: Pair<String, String?>) = RequestData(mapOf(*params))

    @Test
    fun anUnansweredRequestKeepsItsIdempotencyKeyUntilAnswered() {
        // The first attempt fails with NO_CONNECTION, so under UNTIL_ANSWERED the retry reuses its
        // key. The second attempt is answered, so the third request gets a new key.
        val network = IdempotentNetwork(
            last({ throw ApiException(NetworkErrorType.NO_CONNECTION) }, { Response(200, "{}") }, { Response(200, "{}") }),
            platform, IdempotentPolicy.UNTIL_ANSWERED, "/issues/1/messages/", "c-1"
        )
        runCatching { network.makeRequest(request()) }
        network.makeRequest(request())
        network.makeRequest(request())

        val keys = seen.map { it.headers["Idempotency-Key"] }
        assertEquals(keys[0], keys[1])
        assertNotEquals(keys[1], keys[2])
    }

    @Test
    fun theServersErrorCodeGivesTheFailureItsType() {
        // Each refusal is a 409 NON_RETRIABLE whose body carries an error code. Only a recognised
        // code such as conversation_archived changes the type; any other code keeps NON_RETRIABLE.
        val refusal = { code: String -> { throw ApiException(NetworkErrorType.NON_RETRIABLE, null, null, 409, "{\"error\":\"$code\"}") } }
        val network = ErrorMappingNetwork(last(refusal("conversation_archived"), refusal("something_else")))

        assertEquals(NetworkErrorType.CONVERSATION_ARCHIVED, (runCatching { network.makeRequest(request()) }.exceptionOrNull() as ApiException).exceptionType)
        assertEquals(NetworkErrorType.NON_RETRIABLE, (runCatching { network.makeRequest(request()) }.exceptionOrNull() as ApiException).exceptionType)
    }

    @Test
    fun aRequestWithoutTokenIsNotSentAndTheTokenTravelsAsAHeader() {
        val network = AuthNetwork(GuardNetwork(last({ Response(200, "{}") })), platform)

        // Without the token parameter the chain fails with AUTH_TOKEN_NOT_PROVIDED, and seen stays
        // empty because nothing reached the last link.
        val e = runCatching { network.makeRequest(request("user_id" to "u1")) }.exceptionOrNull() as ApiException
        assertEquals(NetworkErrorType.AUTH_TOKEN_NOT_PROVIDED, e.exceptionType)
        assertTrue(seen.isEmpty())

        // The token moves from the params into a Bearer Authorization header, and the null-valued
        // refers parameter is dropped before sending.
        network.makeRequest(request("user_id" to "u1", RequestUtils.AUTH_TOKEN to "t-1", "refers" to null))
        assertEquals("Bearer t-1", seen.single().headers["Authorization"])
        assertFalse(seen.single().params.containsKey(RequestUtils.AUTH_TOKEN))
        assertFalse(seen.single().params.containsKey("refers"))
    }

    @Test
    fun anAnswerThatIsNotAJsonObjectIsRefused() {
        // A 200 status is not enough: a body that does not parse as a JSON object is reported as
        // INVALID_RESPONSE.
        val e = runCatching { ResponseCheckNetwork(last({ Response(200, "<html>") })).makeRequest(request()) }.exceptionOrNull() as ApiException
        assertEquals(NetworkErrorType.INVALID_RESPONSE, e.exceptionType)
    }
}
