/*
 * Drives several settings screens opened through SettingsTestSupport and checks the app-wide state
 * that each change writes: video playback, the alternate ad key, debug loggers, hint flags, the
 * request log and muted authors. setUp starts the app before each test and keeps its manager for
 * the assertions. Each screen is reached as a preference fragment with screenOf, and its entries
 * are found by title with entry.
 */
package settings2

import flipboard.app.AppRunner
import android.app.Activity
import android.widget.Button
import androidx.preference.ListPreference
import androidx.preference.TwoStatePreference
import androidx.recyclerview.widget.RecyclerView
import app.cache.Logger
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.MuteActivity
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.service.VideoSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import settings2.SettingsTestSupport.entry
import settings2.SettingsTestSupport.open
import settings2.SettingsTestSupport.screenOf

@RunWith(AppRunner::class)
class MoreSettingsScreensTest {
    private lateinit var manager: FlipboardManager

    @Before
    fun setUp() {
        manager = SettingsTestSupport.startApp()
    }

    @Test
    fun videoPlaybackCanBeTurnedOff() {
        val screen = screenOf(open(ContentSettingsFragment::class.java).get())
        (entry(screen, "Video playback") as ListPreference).value = VideoSettings.NEVER
        assertTrue(manager.getVideoSettings().isPlaybackBlocked())
    }

    @Test
    fun internalToolsSwitchesChangeWhatTheAppReads() {
        val ads = screenOf(open(AdsSettingsFragment::class.java).get())
        // Clicking a two-state entry toggles it; this one starts off, so after one click the
        // manager reports the alternate key in use.
        entry(ads, "Use the alternate ad key").performClick()
        assertTrue(manager.useAlternateAdKey())

        // The logger is created before the debug logs screen opens, so the screen has an entry
        // titled with the logger's name.
        Logger.init(RuntimeEnvironment.getApplication())
        val logger = Logger.getOrCreate("settings_test", false)
        val logs = screenOf(open(DebugLogsFragment::class.java).get())
        entry(logs, "settings_test").performClick()
        assertTrue(logger.isEnabled)

        val hintKey = "pref_key_show_discovery_unread_indicator_once_explore_spotlight"
        // The hint flag is stored as false first, so the matching switch shows unchecked. "Reset
        // all hints" must then set the flag back to true.
        AppPreferences.getPreferences().edit().putBoolean(hintKey, false).commit()
        val hints = screenOf(open(EduHintsFragment::class.java).get())
        assertFalse((entry(hints, "Explore tab spotlight") as TwoStatePreference).isChecked)
        entry(hints, "Reset all hints").performClick()
        assertTrue(AppPreferences.getPreferences().getBoolean(hintKey, false))
    }

    @Test
    fun requestLogsListTheRequestsTheAppMade() {
        // The services file is fetched once against a running server so the app logs a request.
        // The server is stopped straight after, because only the log entry is checked.
        val server = ApiServer.start().also { it.pointAppAt() }
        manager.watchFile("services.json").refresh()
        server.stop()
        val tools = open(InternalToolsFragment::class.java).get()
        entry(screenOf(tools), "Request Logs").performClick()
        // The Request Logs tap starts a GenericFragmentActivity; the started intent is built into
        // that activity to read the list.
        val logs = screenOf(Robolectric.buildActivity(GenericFragmentActivity::class.java, shadowOf(tools).nextStartedActivity).setup().get())
        // Listed with its outcome: "200 (…)", or the error where the connection failed.
        assertFalse(entry(logs, "GET ${server.baseUrl}/v1/static/services.json").summary.isNullOrBlank())
    }

    @Test
    fun unmutingAnAuthorTakesEffectWhenTheScreenCloses() {
        // Two authors are muted, so unmuting the first should leave exactly the second.
        manager.user.mutedAuthorIds.addAll(listOf("author-1", "author-2"))
        val activity = Robolectric.buildActivity(MuteActivity::class.java).setup().get()
        val list = activity.contentView as RecyclerView
        // measure and layout force a layout pass with a 1000×1000 frame; without one the adapter
        // binds no rows and position 0 has no view holder.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val firstRow = list.findViewHolderForAdapterPosition(0)!!.itemView
        firstRow.findViewById<Button>(ql.Id.mute_list_item_mute).performClick()
        // The unmute is applied when the screen closes, which is why the assertions come after
        // finish(), along with the OK result.
        activity.finish()
        assertEquals(setOf("author-2"), manager.user.mutedAuthorIds)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The mute count is 1 here because one of the two authors was unmuted.
        assertEquals(1, manager.user.getMuteInfo().state.muteCount)
    }
}
