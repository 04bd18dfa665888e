/*
 * Runtime exception carrying a local-topic error type, whose string code separates client location
 * failures from server failures, plus an optional cause.
 */
package app.cache

class LocalTopicException(
    val errorType: ErrorType,
    val throwable: Throwable?
) : RuntimeException(throwable) {

    enum class ErrorType(val errorString: String) {
        LOCATION_RETRIEVAL_TIMEOUT("client_gps_timeout"),
        LOCATION_RETRIEVAL_ERROR("client_gps_error"),
        LOCAL_TOPIC_ERROR("server_error"),
        LOCAL_TOPIC_TIMEOUT("server_timeout");
    }

}
