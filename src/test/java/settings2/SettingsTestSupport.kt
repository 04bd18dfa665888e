/*
 * Helpers for Robolectric tests that open settings screens inside GenericFragmentActivity and find
 * preference entries by title. open builds the host for one fragment class. screenOf drains the
 * main looper and then reads the fragment in the content container. entries flattens nested groups
 * so that entry can match a title at any depth. openFromHomeSettings chains these: it builds the
 * home activity, clicks a menu item, builds the settings host from the started intent, clicks the
 * titled entry and builds whatever activity that click started.
 */
package settings2

import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import flipboard.activities.GenericFragmentActivity
import flipboard.service.FlipboardManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/** Starts the app's core state and opens settings screens in their host, as the app does. */
object SettingsTestSupport {
    fun startApp(): FlipboardManager {
        val app = RuntimeEnvironment.getApplication()
        return FlipboardManager.instance
    }

    /** The settings screen [fragment] opened on its own in the settings host. */
    fun open(fragment: Class<out Fragment>): ActivityController<GenericFragmentActivity> {
        val intent = GenericFragmentActivity.newIntent(RuntimeEnvironment.getApplication(), "Test", fragment)
        // setup() drives the activity through create, start, resume and visible, so callers get a
        // host that is already showing.
        return Robolectric.buildActivity(GenericFragmentActivity::class.java, intent).setup()
    }

    fun screenOf(activity: GenericFragmentActivity): PreferenceFragmentCompat {
        // Runs the tasks queued on the main looper first, so fragment transactions posted during
        // setup are committed before the lookup.
        ShadowLooper.idleMainLooper()
        // Throws if the content container holds no fragment or a fragment that is not a
        // PreferenceFragmentCompat.
        return activity.supportFragmentManager.findFragmentById(android.R.id.content) as PreferenceFragmentCompat
    }

    /** Every entry of [group] and its categories, in order. */
    fun entries(group: PreferenceGroup): List<Preference> = (0 until group.preferenceCount).flatMap { index ->
        val preference = group.getPreference(index)
        // Depth-first, with each group placed before its children: a category C holding A and B
        // gives [C, A, B].
        listOf(preference) + if (preference is PreferenceGroup) entries(preference) else emptyList()
    }

    /**
     * Titles are compared through toString, so styled titles match on their plain text. first
     * throws NoSuchElementException when no title matches; with duplicate titles the earliest in
     * entries order wins.
     */
    fun entry(screen: PreferenceFragmentCompat, title: String): Preference =
        entries(screen.preferenceScreen).first { it.title?.toString() == title }

    /** Home → menu → Settings → [entryTitle]: the screen it opens. */
    fun <T : android.app.Activity> openFromHomeSettings(entryTitle: String, screen: Class<T>): ActivityController<T> {
        val home = Robolectric.buildActivity(flipboard.gui.board.HomeCarouselActivity::class.java).setup().get()
        // Clicks the options menu item whose id is 3.
        org.robolectric.Shadows.shadowOf(home).clickMenuItem(3)
        // Builds the settings host from the intent the menu click started, so it gets the same
        // extras the app passes.
        val settings = Robolectric.buildActivity(GenericFragmentActivity::class.java, org.robolectric.Shadows.shadowOf(home).nextStartedActivity).setup().get()
        entry(screenOf(settings), entryTitle).performClick()
        // Consumes the next intent started by the entry click and builds the requested activity
        // type from it.
        return Robolectric.buildActivity(screen, org.robolectric.Shadows.shadowOf(settings).nextStartedActivity).setup()
    }
}
