/*
 * Re-types 4xx refusals from the links below and leaves all else as it was. A successful answer is
 * returned untouched. The rethrown exception keeps the message, status and body and chains the
 * first one as its cause.
 */
package app.network

import app.exception.ApiException
import app.exception.NetworkErrorType
import app.http.RequestData
import app.http.Response
import com.google.gson.JsonParser

/**
 * Gives a refusal (4xx) its precise type from the server's error code, the "error" field of the
 * answer: invalid_auth_token, auth_token_not_provided, conversation_archived,
 * user_pre_condition_failed, conversation_reopen_expired. Other refusals stay NON_RETRIABLE.
 */
class ErrorMappingNetwork(private val network: Network) : Network {

    override fun makeRequest(requestData: RequestData): Response {
        try {
            return network.makeRequest(requestData)
        } catch (e: ApiException) {
            // Only refusals are mapped: a 503 SERVER_ERROR or a status-0 NO_CONNECTION is rethrown
            // as it came.
            if (e.status !in 400..499) throw e
            // An unknown or absent code keeps the type it arrived with, e.g. NON_RETRIABLE from
            // the last link.
            val type = when (errorCode(e.responseString)) {
                "invalid_auth_token" -> NetworkErrorType.INVALID_AUTH_TOKEN
                "auth_token_not_provided" -> NetworkErrorType.AUTH_TOKEN_NOT_PROVIDED
                "conversation_archived" -> NetworkErrorType.CONVERSATION_ARCHIVED
                "user_pre_condition_failed" -> NetworkErrorType.USER_PRE_CONDITION_FAILED
                "conversation_reopen_expired" -> NetworkErrorType.CONVERSATION_REOPEN_EXPIRED
                else -> e.exceptionType
            }
            throw ApiException(type, e.message, e, e.status, e.responseString)
        }
    }

    /**
     * A null or unreadable body, a non-object, or a missing or non-text "error" field yields null,
     * so a refusal is never lost to a parse failure.
     */
    private fun errorCode(body: String?): String? = try {
        JsonParser.parseString(body.orEmpty()).takeIf { it.isJsonObject }?.asJsonObject?.get("error")?.asString
    } catch (e: RuntimeException) {
        null
    }
}
