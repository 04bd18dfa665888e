/*
 * Holds a serializable focus point of two floats, with equality, hashing and a string form based
 * on x and y.
 */
package app.commentary

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.flipboard.data.models.Focus")
class Focus2(val x: Float, val y: Float) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Focus2) return false

        if (x != other.x) return false
        if (y != other.y) return false

        return true
    }

    /**
     * Combines x then y with multiplier 31, the same fields equals compares.
     */
    override fun hashCode(): Int {
        var result = x.hashCode()
        result = result * 31 + y.hashCode()
        return result
    }

    override fun toString(): String {
        return "Focus(x=$x, y=$y)"
    }


}
