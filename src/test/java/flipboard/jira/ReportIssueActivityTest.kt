/*
 * Robolectric tests of the issue report form, run against the test API server's tracker, with the
 * internal.build system property set for each test. The tests fill the form by calling its list
 * listeners or its dropdown directly, press send, and pump the main looper until the dialog that
 * ends the submission shows. They then read what the server stored: fields, description and
 * attachment names. One test follows a filed report back through the settings tools, which rebuild
 * the section from its attachment.
 */
package flipboard.jira

import flipboard.app.AppRunner
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.TextView
import app.cache.Logger
import androidx.appcompat.app.AlertDialog
import app.dialog.ProgressDialog
import com.google.android.material.textfield.TextInputLayout
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.SectionActivity
import flipboard.app.descendants
import flipboard.jira.model.User
import flipboard.model.FeedItem
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import res.Id
import server.ApiServer
import settings2.SettingsTestSupport.entry
import settings2.SettingsTestSupport.screenOf

/** The report form: its required fields, and a report filed with the tracker's stand-in. */
@RunWith(AppRunner::class)
class ReportIssueActivityTest {
    /**
     * Set in setUp before each test and stopped in tearDown, so no server outlives its test.
     */
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // pointAppAt makes the app send its requests to this server, so filed issues land in the
        // server's tracker.
        server = ApiServer.start().also { it.pointAppAt() }
        // This machine's internal-build setting, as the start command takes it (-Dinternal.build=true).
        System.setProperty("internal.build", "true")
    }

    @After
    fun tearDown() {
        // The property is cleared after each test so that other test classes don't see the
        // internal-build setting.
        System.clearProperty("internal.build")
        server.stop()
    }

    /** Runs the main looper until [done], for work that comes back from other threads. */
    private fun waitFor(done: () -> Boolean) {
        // Sets a ten-second deadline. Each pass sleeps 20 ms for the other threads, then runs what
        // they posted to the main looper. check throws IllegalStateException with "timed out" once
        // time is up.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Waits for the dialog that ends a submission (success or failure), after the progress dialog. */
    private fun waitForResultDialog() = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it !is ProgressDialog }?.isShowing == true }

    @Test
    fun requiredFieldsThenSubmit() {
        val activity = Robolectric.buildActivity(ReportIssueActivity::class.java).setup().get()
        fun layout(id: Int) = activity.requireViewById<TextInputLayout>(id)

        // The form is sent while still empty. All four required layouts show Required, and nothing
        // reaches the tracker.
        activity.requireViewById<android.view.View>(Id.send_button).performClick()
        for (id in listOf(Id.reporter_text_input_layout, Id.area_text_input_layout, Id.summary_text_input_layout, Id.description_text_input_layout)) {
            assertEquals("Required", layout(id).error)
        }
        assertTrue(server.jira.issues().isEmpty())

        // The reporter is searched by name; the area and type come from their lists.
        val reporter = activity.requireViewById<AutoCompleteTextView>(Id.reporter_auto_complete_text_view)
        // Typing starts a search whose results come back on the main looper. The adapter is set
        // only then, hence the wait.
        reporter.setText("ana")
        waitFor { reporter.adapter != null }
        assertEquals("Ana Lee", reporter.adapter.getItem(0))
        // Calling the listener directly picks row 0 without showing the dropdown; null view and
        // parent are enough for the form.
        reporter.onItemClickListener.onItemClick(null, null, 0, 0)
        assertNull(layout(Id.reporter_text_input_layout).error)
        activity.requireViewById<AutoCompleteTextView>(Id.area_auto_complete_text_view).onItemClickListener.onItemClick(null, null, 0, 0)
        // The issue type id checked below comes from this pick of row 1.
        activity.requireViewById<AutoCompleteTextView>(Id.issue_type_auto_complete_text_view).onItemClickListener.onItemClick(null, null, 1, 0)
        activity.requireViewById<TextView>(Id.summary_text_view).text = "Feed stops loading"
        activity.requireViewById<TextView>(Id.description_text_view).text = "Scrolled to the end and nothing came."
        // Setting the text clears the summary error without another send.
        assertNull(layout(Id.summary_text_input_layout).error)

        activity.requireViewById<android.view.View>(Id.send_button).performClick()
        waitForResultDialog()

        // single fails unless exactly one issue was filed.
        val issue = server.jira.issues().single()
        val fields = issue.fields
        // The ids are checked as the server stored them. The reporter id is the one from the
        // search result picked above.
        assertEquals("13570", fields.getAsJsonObject("project")["id"].asString)
        assertEquals("2", fields.getAsJsonObject("issuetype")["id"].asString)
        assertEquals("5f1a0001", fields.getAsJsonObject("reporter")["id"].asString)
        assertEquals("17400", fields.getAsJsonArray("components")[0].asJsonObject["id"].asString)
        assertEquals("core", fields.getAsJsonArray("labels")[0].asString)
        assertEquals("Feed stops loading", fields["summary"].asString)
        // The description is the typed text, two blank lines, then labeled lines starting with the
        // user id, which is 0 here.
        assertTrue(fields["description"].asString.startsWith("Scrolled to the end and nothing came.\n\n\n[UID]: 0\n"))
        val names = issue.attachments.map { it.filename }
        // These five must be among the attachment names; containsAll lets other names sit beside
        // them.
        assertTrue(names.containsAll(listOf("userInfo.json", "userState.json", "globalPreferences.json", "requestLog.json", "networkStatus.json")))
        // No section and no page items were given, so those parts are left out.
        assertTrue("selectedSection.json" !in names && "pageItems.json" !in names)
    }

    /** A report filed from a section, then opened by its number in an internal build's Settings → Tools → section viewer. */
    @Test
    fun reportFromASectionOpensInTheInternalToolsSectionViewer() {
        val fm = FlipboardManager.instance
        // The section is added with one post, so that post's title can later show that the section
        // was rebuilt from the report.
        fm.user.addSection(Section("topic/science", "topic", "Science", listOf(FeedItem("post").apply { id = "i1"; title = "Comet seen"; sourceURL = "https://science.example.org/comet" }), null))
        // The reporter chosen last time comes back without a search.
        val reporter = User().apply { accountId = "5f1a0002"; displayName = "Bruno Diaz" }
        // The reporter is stored under the preference key in its toString form, and commit writes
        // it at once. The form reads it back, so no search is needed.
        fm.sharedPreferences.edit().putString("pref_key_previous_selected_reporter", reporter.toString()).commit()
        // The section id extra ties the report to topic/science, and the description is checked
        // for it below.
        val intent = Intent(RuntimeEnvironment.getApplication(), ReportIssueActivity::class.java).putExtra("extra_current_section_id", "topic/science")
        val activity = Robolectric.buildActivity(ReportIssueActivity::class.java, intent).setup().get()
        activity.requireViewById<AutoCompleteTextView>(Id.area_auto_complete_text_view).onItemClickListener.onItemClick(null, null, 1, 0)
        activity.requireViewById<TextView>(Id.summary_text_view).text = "Wrong picture"
        activity.requireViewById<TextView>(Id.description_text_view).text = "The first story shows another story's picture."
        activity.requireViewById<android.view.View>(Id.send_button).performClick()
        waitForResultDialog()
        // The key comes from the server. The app's own API client then fetches the issue inside
        // runBlocking, since getIssue suspends, which gives the id the viewer asks for.
        val key = server.jira.issues().single().key
        val issue = runBlocking { fm.jira.api.getIssue(key) }
        assertEquals("5f1a0002", server.jira.issue(key)!!.fields.getAsJsonObject("reporter")["id"].asString)
        assertTrue(issue.fields.description!!.contains("[Feed ID]: topic/science"))

        val settings = Robolectric.buildActivity(GenericFragmentActivity::class.java,
            GenericFragmentActivity.newIntent(RuntimeEnvironment.getApplication(), "Settings", GenericFragmentActivity.FRAGMENT_SETTINGS, "home")).setup().get()
        // entry finds a row by its title on the current settings screen, so Tools is opened first
        // and the viewer row is looked up after it.
        entry(screenOf(settings), "Tools").performClick()
        entry(screenOf(settings), "Jira Selected Section attachment viewer").performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The viewer is given the issue id, not its key.
        dialog.requireViewById<EditText>(resources.Id.input_text).setText(issue.id)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The viewer works off the main thread, so the test waits until it has started the section
        // screen.
        waitFor { shadowOf(settings).peekNextStartedActivity() != null }
        val section = Robolectric.buildActivity(SectionActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        // Collects the text of every shown TextView under the window. It is recomputed on each
        // poll, since the feed fills in later.
        fun texts() = descendants(section.window.decorView).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
        // The post's title appearing, with no load error text, shows the section came back from
        // the attachment with its item.
        waitFor { "Comet seen" in texts() }
        assertTrue("Couldn't load your content" !in texts())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the screenshot the form shows
    fun anInternalBuildsSectionScreenOpensTheReportWithItsSectionItemsAndScreenshot() {
        val fm = FlipboardManager.instance
        val reporter = User().apply { accountId = "5f1a0001"; displayName = "Ana Lee" }
        fm.sharedPreferences.edit().putString("pref_key_previous_selected_reporter", reporter.toString()).commit()
        Logger.init(RuntimeEnvironment.getApplication())
        // The section is given one item and marked loaded before its screen opens.
        fm.user.addSection(Section(TocSection().apply { remoteid = "art"; title = "Art" }).apply {
            items += FeedItem().apply { id = "a1"; title = "A new museum opens" }
            isLoaded = true
        })
        val intent = SectionActivity.createIntent(RuntimeEnvironment.getApplication(), "art", "test", null, null, false, null)
        val sectionScreen = Robolectric.buildActivity(SectionActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // With internal.build set in setUp, the first toolbar entry is expected to be the report
        // action. Performing it starts the form.
        val menu = sectionScreen.toolbar().menu
        assertEquals("Report an issue", menu.getItem(0).title)
        menu.performIdentifierAction(menu.getItem(0).itemId, 0)

        // The form is built from the intent the section screen started, and the screenshot view
        // must already hold a drawable.
        val activity = Robolectric.buildActivity(ReportIssueActivity::class.java, shadowOf(sectionScreen).nextStartedActivity).setup().get()
        assertNotNull(activity.requireViewById<ImageView>(Id.screenshot_image_view).drawable)
        // The area is picked from its list and shows the pick.
        val area = activity.requireViewById<AutoCompleteTextView>(Id.area_auto_complete_text_view)
        area.showDropDown()
        shadowOf(Looper.getMainLooper()).idle()
        // The dropdown is held in AutoCompleteTextView's private mPopup field, read by reflection
        // so a row can be clicked as a user would.
        val list = AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(area) as ListPopupWindow
        assertTrue(list.isShowing)
        list.performItemClick(1)
        // Picking row 1 fills the field with that row's label.
        assertEquals("Feeds and content", area.text.toString())
        activity.requireViewById<TextView>(Id.description_text_view).text = "The first story shows another story's picture."
        activity.requireViewById<android.view.View>(Id.send_button).performClick()
        // The summary is still empty, so send only marks it Required and nothing is filed.
        assertEquals("Required", activity.requireViewById<TextInputLayout>(Id.summary_text_input_layout).error)
        assertTrue(server.jira.issues().isEmpty())

        activity.requireViewById<TextView>(Id.summary_text_view).text = "Wrong picture"
        activity.requireViewById<android.view.View>(Id.send_button).performClick()
        waitForResultDialog()
        val issue = server.jira.issues().single()
        // The project id differs from the first test's. This time the section, its items and the
        // screenshot all go along as attachments.
        assertEquals("13571", issue.fields.getAsJsonObject("project")["id"].asString)
        assertTrue(issue.fields["description"].asString.contains("[Feed ID]: art"))
        assertTrue(issue.attachments.map { it.filename }.containsAll(listOf("selectedSection.json", "pageItems.json", "screenshot.png")))
    }

    @Test
    fun aReportTheTrackerRejectsShowsTheFailure() {
        // A stored reporter whose account id the test server's tracker is expected to turn down.
        val stranger = User().apply { accountId = "gone"; displayName = "Left the company" }
        FlipboardManager.instance.sharedPreferences.edit().putString("pref_key_previous_selected_reporter", stranger.toString()).commit()
        val activity = Robolectric.buildActivity(ReportIssueActivity::class.java).setup().get()
        activity.requireViewById<AutoCompleteTextView>(Id.area_auto_complete_text_view).onItemClickListener.onItemClick(null, null, 0, 0)
        activity.requireViewById<TextView>(Id.summary_text_view).text = "Crash"
        activity.requireViewById<TextView>(Id.description_text_view).text = "On start."
        activity.requireViewById<android.view.View>(Id.send_button).performClick()
        waitForResultDialog()

        // The failure dialog's title is read from the AppCompat alert title view, and it is
        // compared in upper case as shown.
        val title = ShadowDialog.getLatestDialog().requireViewById<TextView>(androidx.appcompat.R.id.alertTitle).text
        assertEquals("THE REPORT COULD NOT BE SENT", title.toString())
        assertTrue(server.jira.issues().isEmpty())
    }
}
