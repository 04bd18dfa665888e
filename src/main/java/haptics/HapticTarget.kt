package haptics

/** Something that can play haptic feedback of a given type. */
interface HapticTarget {
    fun performFeedback(hapticFeedbackType: Int)
}
