/*
 * Carries a server result status: a success flag, numeric codes, a time value and optional message
 * texts, all defaulted so that missing keys still decode.
 */
package flap.comments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Open, so other serializable result types can extend it.
 */
@Serializable
@SerialName("com.flipboard.networking.flap.data.FlapResult")
open class FlapResult(
    var success: Boolean = false,
    var code: Int = 0,
    var message: String? = null,
    var time: Long = 0,
    var errorcode: Int = 0,
    var errormessage: String? = null,
    var displaymessage: String? = null
) {
    companion object {
    }
}
