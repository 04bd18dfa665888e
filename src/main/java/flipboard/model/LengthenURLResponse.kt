package flipboard.model

/** The server's answer to a short link: the full URL it stands for (`result`). */
class LengthenURLResponse {
    var success: Boolean = false
    var result: String? = null
}
