/*
 * Turns an app haptic type into a View haptic call: primary plays LONG_PRESS and secondary plays
 * TEXT_HANDLE_MOVE.
 */
package haptics

import android.view.HapticFeedbackConstants
import android.view.View

class HapticFeedbackPerformer (private val view: View) : HapticTarget {
    override fun performFeedback(hapticFeedbackType: Int) {
        // Primary is checked first, so it wins if both defaults are equal. Any other type plays
        // nothing.
        if (HapticConstants.HapticTypes.isSameType(hapticFeedbackType, HapticConstants.HapticTypes.primaryType)) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        } else if (HapticConstants.HapticTypes.isSameType(hapticFeedbackType, HapticConstants.HapticTypes.secondaryType)) {
            view.performHapticFeedback(HapticFeedbackConstants.TEXT_HANDLE_MOVE)
        }
    }
}
