package settings2

import flipboard.app.AppRunner
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import androidx.preference.TwoStatePreference
import app.cache.DayNightManager
import flipboard.preference.RadioButtonPreference
import flipboard.service.ContentService
import flipboard.service.FlipboardManager
import flipboard.service.User2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import reading.ReadingSettings
import settings2.SettingsTestSupport.entries
import settings2.SettingsTestSupport.entry
import settings2.SettingsTestSupport.open
import settings2.SettingsTestSupport.screenOf

@RunWith(AppRunner::class)
class SettingsScreensTest {
    private lateinit var manager: FlipboardManager

    @Before
    fun setUp() {
        manager = SettingsTestSupport.startApp()
    }

    private fun radios(screen: androidx.preference.PreferenceFragmentCompat) =
        entries(screen.preferenceScreen).filterIsInstance<RadioButtonPreference>()

    @Test
    fun aThemeChoiceSetsTheDayNightMode() {
        val screen = screenOf(open(ThemeFragment::class.java).get())
        entry(screen, "Dark").performClick()
        assertEquals(DayNightManager.DayNightMode.DARK, DayNightManager.getMode2())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // One choice stays checked: the new one.
        assertEquals(listOf("Dark"), radios(screen).filter { it.isChecked }.map { it.title.toString() })
    }

    @Test
    fun theReadingModeChoiceIsSaved() {
        assertFalse(ReadingSettings.isScrollMode)
        val screen = screenOf(open(ReadingModeFragment::class.java).get())
        entry(screen, "Scroll").performClick()
        assertTrue(ReadingSettings.isScrollMode)
        assertEquals(res.R.string.reading_mode_scroll, ReadingModeFragment.defaultDisplayNameResId)
        // Tapping the checked choice again keeps it checked.
        entry(screen, "Scroll").performClick()
        assertEquals(listOf("Scroll"), radios(screen).filter { it.isChecked }.map { it.title.toString() })
    }

    @Test
    fun theDataModeChoiceIsSaved() {
        val screen = screenOf(open(ModeSettingsFragment::class.java).get())
        assertTrue((entry(screen, "Off (load everything)") as TwoStatePreference).isChecked)
        entry(screen, "Text only").performClick()
        assertEquals("disabled", manager.modeSettings.getMode())
        assertEquals(res.R.string.mode_disabled, ModeSettingsFragment.getCurrentModeNameResId())
        assertFalse((entry(screen, "Off (load everything)") as TwoStatePreference).isChecked)
    }

    @Test
    fun pickingAnEditionMakesItTheCurrentOne() {
        assertNull(ContentService.getCurrentEdition())
        val screen = screenOf(open(EditionSettingsFragment::class.java).get())
        assertTrue((entry(screen, "Use system default") as TwoStatePreference).isChecked)
        entry(screen, "France").performClick()
        assertEquals("fr_FR", ContentService.getCurrentEdition()?.locale)
        assertEquals("fr", ContentService.getLanguage())
        entry(screen, "Use system default").performClick()
        assertNull(ContentService.getCurrentEdition())
    }

    @Test
    fun pushNotificationChoicesAreSavedWhenTheScreenCloses() {
        manager.user = User2("42")
        val controller = open(PushNotificationSettingsFragment::class.java)
        val screen = screenOf(controller.get())
        val comments = entry(screen, "Comments on your flips") as SwitchPreferenceCompat
        assertTrue(comments.isChecked)
        comments.performClick()
        controller.pause().stop().destroy()
        val saved = manager.user.getPushNotificationSubscriptions()!!
        assertEquals(false, saved["comments"])
        assertEquals(true, saved["breaking_news"])
    }

    @Test
    fun labsSwitchesTurnTheirFeaturesOn() {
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
        val entry = Preference(activity).apply {
            title = "Theme"
            fragment = ThemeFragment::class.java.name
        }
        assertTrue(activity.onPreferenceStartFragment(first, entry))
        assertTrue(screenOf(activity) is ThemeFragment)
        assertEquals("Theme", activity.title)
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(screenOf(activity) is ContentCacheSettingsFragment)
        assertEquals("Test", activity.title)
    }

    @Test
    fun theContentCacheSummaryFollowsItsSettings() {
        val screen = screenOf(open(ContentCacheSettingsFragment::class.java).get())
        assertEquals("128 MB, External storage", ContentCacheSettingsFragment.summaryText())
        (screen.findPreference<androidx.preference.ListPreference>("cache_size"))!!.value = "256"
        (screen.findPreference<androidx.preference.ListPreference>("cache_location"))!!.value = "INTERNAL_STORAGE"
        assertEquals("256 MB, Internal storage", ContentCacheSettingsFragment.summaryText())
    }
}
