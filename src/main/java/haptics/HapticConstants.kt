/*
 * Supplies the haptic type values. The primary and secondary values come from HapticTypeDefaults
 * on every read, normalize returns its input unchanged, and types match by plain equality.
 */
package haptics

class HapticConstants {
    companion object HapticTypes {
        val primaryType: Int
            get() = HapticTypeDefaults.getPrimaryType()
        val secondaryType: Int
            get() = HapticTypeDefaults.getSecondaryType()

        @JvmStatic
        fun normalize(hapticFeedbackType: Int): Int  = hapticFeedbackType
        @JvmStatic
        fun isSameType(type1: Int, type2: Int): Boolean {
            return type1 == type2
        }
    }
}
