/*
 * Returns ids made of "a-" and eight random characters from a to z and 0 to 9.
 */
package app.network

import kotlin.random.Random

internal object SessionIdGenerator {

    private val idChars = ('a'..'z') + ('0'..'9')

    @Synchronized
    fun nextId() = "a-" + (1..8)
            .map { idChars.random(Random) }
            .joinToString(separator = "", prefix = "", postfix = "")

}
