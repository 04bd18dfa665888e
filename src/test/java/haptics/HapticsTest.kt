/*
 * Checks that HapticFeedbackPerformer maps its primary type to the platform's LONG_PRESS feedback
 * and its secondary type to TEXT_HANDLE_MOVE. Each result is read back through Robolectric's view
 * shadow as the last feedback performed.
 */
package haptics

import flipboard.app.AppRunner
import android.view.HapticFeedbackConstants
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class HapticsTest {
    @Test
    fun primaryAndSecondaryTypesPlayTheirFeedback() {
        // A bare View on the test application is enough, because its shadow records what it was
        // asked to perform.
        val view = View(RuntimeEnvironment.getApplication())
        val performer = HapticFeedbackPerformer(view)
        performer.performFeedback(HapticConstants.primaryType)
        assertEquals(HapticFeedbackConstants.LONG_PRESS, shadowOf(view).lastHapticFeedbackPerformed())
        performer.performFeedback(HapticConstants.secondaryType)
        assertEquals(HapticFeedbackConstants.TEXT_HANDLE_MOVE, shadowOf(view).lastHapticFeedbackPerformed())
    }
}
