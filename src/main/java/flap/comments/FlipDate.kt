/*
 * Wraps a date string read from the JSON key "$date", whose dollar sign is escaped in Kotlin.
 */
package flap.comments

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.flipboard.networking.flap.data.FlipDate")
class FlipDate(
    @SerialName("\$date")
    var date: String = "",
) {

    companion object {

    }
}
