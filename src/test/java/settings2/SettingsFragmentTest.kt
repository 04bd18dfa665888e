/*
 * Opens the main settings screen in GenericFragmentActivity with the settings fragment, and checks
 * which entries a signed-out user sees and that the Theme summary shows the current day/night
 * mode.
 */
package settings2

import flipboard.app.AppRunner
import android.content.Intent
import app.cache.DayNightManager
import flipboard.activities.GenericFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import settings2.SettingsTestSupport.entries
import settings2.SettingsTestSupport.entry
import settings2.SettingsTestSupport.screenOf

@RunWith(AppRunner::class)
class SettingsFragmentTest {
    /**
     * Builds the settings host with the title "Settings", the settings fragment id and "test" as
     * the last argument. setup() brings the activity to resumed, so its preference screen exists
     * on return.
     */
    private fun openSettings(): GenericFragmentActivity {
        val intent: Intent = GenericFragmentActivity.newIntent(RuntimeEnvironment.getApplication(), "Settings", GenericFragmentActivity.FRAGMENT_SETTINGS, "test")
        return Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup().get()
    }

    @Test
    fun anAnonymousUserSeesLogInSignUpAndTheSettingsButNoTools() {
        SettingsTestSupport.startApp()
        val screen = screenOf(openSettings())
        // mapNotNull drops entries that have no title, so only titled entries are compared.
        val titles = entries(screen.preferenceScreen).mapNotNull { it.title?.toString() }
        for (title in listOf("Log in", "Sign up", "Reset data and settings", "Content preferences", "Reading mode", "Theme",
                "Full screen", "Muted authors", "Blocked users", "Content guide", "Reduce data usage", "Content cache",
                "Help", "About", "Privacy policy")) {
            assertTrue("missing $title in $titles", title in titles)
        }
        // A signed-out user has no account entry, and a build that is not internal has no internal
        // tools entry.
        assertFalse("Account" in titles)
        assertFalse("Internal tools" in titles)
        // The Muted authors summary reads "No muted authors" when the fresh app has none.
        assertEquals("No muted authors", entry(screen, "Muted authors").summary)
    }

    @Test
    fun theThemeEntryFollowsTheChosenTheme() {
        SettingsTestSupport.startApp()
        val screen = screenOf(openSettings())
        // The mode is changed after the screen has been built, so the assertion shows that the
        // summary follows the current mode rather than the one in place when the screen opened.
        DayNightManager.setMode(DayNightManager.DayNightMode.DARK)
        assertEquals("Dark", entry(screen, "Theme").summary)
    }
}
