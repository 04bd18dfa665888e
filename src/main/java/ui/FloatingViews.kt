package ui

import android.view.View

/** Lets a floating view take taps and be read by accessibility services, or not. */
fun View.setFloatingEnabled(enabled: Boolean) {
    isEnabled = enabled
    importantForAccessibility = if (enabled) View.IMPORTANT_FOR_ACCESSIBILITY_AUTO else View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
}
