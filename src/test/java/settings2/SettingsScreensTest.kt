/*
 * Exercises the settings sub-screens for theme, reading mode, data mode, content guide editions,
 * notifications, internal-build tools, labs, nested navigation and the content cache, checking the
 * state each choice leaves behind. Two tests serve config and guide files from a local ApiServer,
 * make a choice, then simulate a new start with restart() and check the choice again, showing it
 * was stored rather than held in memory. setUp starts the app before each test; tearDown stops a
 * server only if a test started one.
 */
package settings2

import flipboard.app.AppRunner
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import app.cache.DayNightManager
import flipboard.activities.GenericFragmentActivity
import flipboard.app.CoreInitializer
import flipboard.app.runUntil
import flipboard.model.UserService
import flipboard.preference.RadioButtonPreference
import flipboard.service.ContentService
import flipboard.service.FlipboardManager
import flipboard.service.User2
import flipboard.service.reloadConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import reading.ReadingSettings
import server.ApiServer
import settings2.SettingsTestSupport.entries
import settings2.SettingsTestSupport.entry
import settings2.SettingsTestSupport.open
import settings2.SettingsTestSupport.screenOf

@RunWith(AppRunner::class)
class SettingsScreensTest {
    /**
     * The manager is replaced by restart(), so assertions after a restart see the new instance.
     */
    private lateinit var manager: FlipboardManager

    /**
     * Stays null unless serveDataFiles ran; tearDown's safe call skips tests that never started a
     * server.
     */
    private var server: ApiServer? = null

    @Before
    fun setUp() {
        manager = SettingsTestSupport.startApp()
    }

    @After
    fun tearDown() {
        server?.stop()
    }

    /**
     * Collects the radio entries of a screen, so a test can check that exactly one of them is
     * checked.
     */
    private fun radios(screen: androidx.preference.PreferenceFragmentCompat) =
        entries(screen.preferenceScreen).filterIsInstance<RadioButtonPreference>()

    @Test
    fun aThemeChoiceSetsTheDayNightMode() {
        val screen = screenOf(open(ThemeFragment::class.java).get())
        entry(screen, "Dark").performClick()
        assertEquals(DayNightManager.DayNightMode.DARK, DayNightManager.getMode2())
        // The choice also reaches AppCompat's default night mode, not only the app's own stored
        // mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // One choice stays checked: the new one.
        assertEquals(listOf("Dark"), radios(screen).filter { it.isChecked }.map { it.title.toString() })
    }

    @Test
    fun theReadingModeChoiceIsSaved() {
        // Scroll mode is off at start, so the following assertions show the click turned it on.
        assertFalse(ReadingSettings.isScrollMode)
        val screen = screenOf(open(ReadingModeFragment::class.java).get())
        entry(screen, "Scroll").performClick()
        assertTrue(ReadingSettings.isScrollMode)
        // The default display name follows the choice, so the entry that names this screen shows
        // "Scroll".
        assertEquals(res.R.string.reading_mode_scroll, ReadingModeFragment.defaultDisplayNameResId)
        // Tapping the checked choice again keeps it checked.
        entry(screen, "Scroll").performClick()
        assertEquals(listOf("Scroll"), radios(screen).filter { it.isChecked }.map { it.title.toString() })
    }

    @Test
    fun theDataModeChoiceIsSaved() {
        val screen = screenOf(open(ModeSettingsFragment::class.java).get())
        // "Off" starts checked; choosing "Text only" stores the mode "disabled" and unchecks
        // "Off", so only one choice stays checked.
        assertTrue((entry(screen, "Off (load everything)") as TwoStatePreference).isChecked)
        entry(screen, "Text only").performClick()
        assertEquals("disabled", manager.modeSettings.getMode())
        assertEquals(res.R.string.mode_disabled, ModeSettingsFragment.getCurrentModeNameResId())
        assertFalse((entry(screen, "Off (load everything)") as TwoStatePreference).isChecked)
    }

    /** The app reads the API stand-in's data files, as a start that reaches the server does. */
    private fun serveDataFiles() {
        server = ApiServer.start().also { it.pointAppAt() }
        // Refreshing each watched file makes the app fetch it from the server that was just
        // pointed at.
        for (name in listOf("config.json", "contentGuide.json")) manager.watchFile(name).refresh()
        // The config read by an earlier test of this class stays loaded in this sandbox.
        reloadConfig()
    }

    /** A new start of the app: its core set up again from what was stored. */
    private fun restart() {
        // The flag is cleared before initialize so the core is set up again from stored data, and
        // manager then takes the new instance.
        CoreInitializer.initialized = false
        CoreInitializer.initialize(RuntimeEnvironment.getApplication())
        manager = FlipboardManager.instance
    }

    /** Settings, opened as the home screen's menu opens them. */
    private fun openSettings(): GenericFragmentActivity = Robolectric.buildActivity(GenericFragmentActivity::class.java,
        GenericFragmentActivity.newIntent(RuntimeEnvironment.getApplication(), "Settings", GenericFragmentActivity.FRAGMENT_SETTINGS, "home")).setup().get()

    @Test
    fun aPickedEditionOfTheServedGuideSurvivesANewStart() {
        serveDataFiles()
        val activity = openSettings()
        entry(screenOf(activity), "Content guide").performClick()
        val editions = screenOf(activity)
        // Before any pick, the guide follows the system default.
        assertTrue((entry(editions, "Use system default") as TwoStatePreference).isChecked)
        entry(editions, "France").performClick()
        assertEquals("fr", ContentService.getLanguage())
        // The server is asked for the chosen edition.
        runUntil { server!!.localeCg == "fr_FR" }
        assertEquals("fr_FR", server!!.localeCg)
        restart()
        // After the restart, both the Content guide summary and the current edition still show the
        // French pick, read from what was stored.
        assertEquals("France", entry(screenOf(openSettings()), "Content guide").summary)
        assertEquals("fr_FR", ContentService.getCurrentEdition()?.locale)
    }

    @Test
    fun aSwitchedPushGroupOfTheServedConfigSurvivesANewStart() {
        // A user with uid "42" and one service is saved, so the restart reloads the same user.
        manager.user = User2("42").apply { myServices = listOf(UserService().apply { service = "flipboard" }) }
        manager.user.saveChanges()
        serveDataFiles()
        val activity = openSettings()
        entry(screenOf(activity), "Notifications").performClick()
        // One click toggles this group; after the restart it is expected unchecked, while
        // "Breaking news" stays checked, so only the switched group changed.
        entry(screenOf(activity), "Comments on your flips").performClick()
        // Leaving the screen saves the choices.
        activity.onBackPressedDispatcher.onBackPressed()
        restart()
        val again = openSettings()
        entry(screenOf(again), "Notifications").performClick()
        assertFalse((entry(screenOf(again), "Comments on your flips") as TwoStatePreference).isChecked)
        assertTrue((entry(screenOf(again), "Breaking news") as TwoStatePreference).isChecked)
    }

    @Test
    fun settingsShowTheInternalToolsOnlyInAnInternalBuild() {
        // Each call opens the settings screen again, so the titles reflect the system property as
        // it stands at that moment.
        fun titles() = entries(screenOf(openSettings()).preferenceScreen).map { it.title?.toString() }
        assertFalse("Tools" in titles())
        // This machine's setting, as the start command takes it (-Dinternal.build=true).
        System.setProperty("internal.build", "true")
        // The property is cleared in finally, so later tests see a build that is not internal even
        // when the assertion fails.
        try {
            assertTrue(titles().containsAll(listOf("Tools", "Edu & Hints", "Labs", "Experiments", "Debug Logs")))
        } finally {
            System.clearProperty("internal.build")
        }
    }

    @Test
    fun labsSwitchesTurnTheirFeaturesOn() {
        // The new commentary feature starts off; the two clicks must turn both features on.
        assertFalse(ExperimentalSettingsFragment.useNewCommentary())
        val screen = screenOf(open(ExperimentalSettingsFragment::class.java).get())
        entry(screen, "Enable new Venetia Comments Drawer").performClick()
        entry(screen, "Enable New Magazine Create/Edit").performClick()
        assertTrue(ExperimentalSettingsFragment.useNewCommentary())
        assertTrue(ExperimentalSettingsFragment.isGalleNexDialogEnabled())
    }

    @Test
    fun anEntryThatNamesAScreenOpensItInTheHostAndBackReturns() {
        val activity = open(ContentCacheSettingsFragment::class.java).get()
        val first = screenOf(activity)
        // A plain Preference whose fragment names ThemeFragment, as a settings entry that opens
        // another screen would have.
        val entry = Preference(activity).apply {
            title = "Theme"
            fragment = ThemeFragment::class.java.name
        }
        // The host returns true when it handles the request itself; it then shows ThemeFragment
        // and takes its title from the entry.
        assertTrue(activity.onPreferenceStartFragment(first, entry))
        assertTrue(screenOf(activity) is ThemeFragment)
        assertEquals("Theme", activity.title)
        activity.onBackPressedDispatcher.onBackPressed()
        // Idling the main looper runs the pending back navigation, so the first screen and the
        // host's earlier title are back before the checks.
        ShadowLooper.idleMainLooper()
        assertTrue(screenOf(activity) is ContentCacheSettingsFragment)
        assertEquals("Test", activity.title)
    }

    @Test
    fun theContentCacheSummaryFollowsItsSettings() {
        val screen = screenOf(open(ContentCacheSettingsFragment::class.java).get())
        // With the defaults, the summary reads 128 MB on external storage. Setting the list values
        // by key to "256" and "INTERNAL_STORAGE" changes it to "256 MB, Internal storage", so the
        // summary is built from the stored values.
        assertEquals("128 MB, External storage", ContentCacheSettingsFragment.summaryText())
        (screen.findPreference<androidx.preference.ListPreference>("cache_size"))!!.value = "256"
        (screen.findPreference<androidx.preference.ListPreference>("cache_location"))!!.value = "INTERNAL_STORAGE"
        assertEquals("256 MB, Internal storage", ContentCacheSettingsFragment.summaryText())
    }
}
