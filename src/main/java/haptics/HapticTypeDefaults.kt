package haptics

import android.view.HapticFeedbackConstants

/** The feedback types that HapticConstants reads: a long press and a text-handle move. */
object HapticTypeDefaults {
    fun getPrimaryType(): Int = HapticFeedbackConstants.LONG_PRESS

    fun getSecondaryType(): Int = HapticFeedbackConstants.TEXT_HANDLE_MOVE
}
