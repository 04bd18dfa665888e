/*
 * Checks that confirming the social-card dialog starts the home carousel activity from the given
 * activity. It also checks that the intent carries social_card as its extra_nav_from extra.
 */
package app.cache

import app.dialog.MessageDialog
import flipboard.activities.FlipboardActivity
import flipboard.app.AppRunner
import flipboard.gui.board.HomeCarouselActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class SocialCardDialogCallbackTest {
    @Test
    fun confirmingOpensTheHomeScreenFromTheSocialCard() {
        TestApp.start()
        val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
        // The dialog passed in is freshly built and never shown, and only its positive callback
        // runs.
        SocialCardDialogCallback(activity).onPositive(MessageDialog())
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HomeCarouselActivity::class.java.name, started.component?.className)
        assertEquals("social_card", started.getStringExtra("extra_nav_from"))
    }
}
