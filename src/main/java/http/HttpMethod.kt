package http

/** HTTP methods a signed URL is made for. */
enum class HttpMethod { GET }
