package app.http

/** A server answer: HTTP [status], its body as text and its headers (names in lower case). */
class Response(
    @JvmField val status: Int,
    @JvmField val responseString: String,
    @JvmField val headers: Map<String, String> = emptyMap()
)
