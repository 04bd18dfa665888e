package signing

import java.security.GeneralSecurityException

/** Turns a URL's query parameters into the ones to send (such as the same ones plus a signature). */
fun interface ParamsMapper {
    @Throws(GeneralSecurityException::class)
    fun map(params: Map<String, String>): Map<String, String>
}
