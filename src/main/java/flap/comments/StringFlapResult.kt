/*
 * Serializable FlapResult subtype whose only payload is one optional string.
 */
package flap.comments

import kotlinx.serialization.Serializable

@Serializable
data class StringFlapResult(
    val result: String? = null
): FlapResult()
