/*
 * Drives CreateCustomMagazineActivity end to end under Robolectric. The user signs up on the local
 * server, types a name into the Compose dialog and confirms it. The test then checks the magazine
 * on the server and on the local user, and that the activity finished with RESULT_OK and the new
 * magazine's id.
 */
package gallenex

import flipboard.app.AppRunner
import android.app.Activity
import flip.urlpicker.click
import flip.urlpicker.composeNodes
import flip.urlpicker.settle
import flip.urlpicker.typeText
import flip.urlpicker.withText
import flipboard.service.FlipboardManager
import flipboard.service.User2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer

/** Making a magazine through its screen, against the API server's stand-in. */
@RunWith(AppRunner::class)
class CreateCustomMagazineActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test starts its own server, and tearDown
     * stops it.
     */
    private val server = ApiServer.start()

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun aNamedMagazineIsMadeAndTheScreenFinishesWithItsId() {
        val app = RuntimeEnvironment.getApplication()
        val fm = FlipboardManager.instance
        fm.initialize()
        server.pointAppAt()
        fm.user = User2(fm.flapClient.api.loginWithEmail("bo@example.org", "secret123", true).blockingFirst().userid)

        val activity = Robolectric.buildActivity(CreateCustomMagazineActivity::class.java).setup().get()
        settle()
        // The dialog is found by its fragment tag, and its decor view is the root that the Compose
        // nodes are searched from.
        val dialog = activity.supportFragmentManager.findFragmentByTag("CreateMag") as GalleNexDialog
        val root = dialog.requireDialog().window!!.decorView
        composeNodes(root).withText("Magazine name").typeText("rain")
        settle()
        composeNodes(root).withText("Filled.Check").click()
        settle { activity.isFinishing }

        val made = fm.flapClient.api.getMagazines().blockingFirst().magazines
        // The typed name rain comes back as RAIN, both from the server and in the user's list.
        assertEquals(listOf("RAIN"), made.map { it.title })
        assertEquals(listOf("RAIN"), fm.user.magazines.map { it.title })
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(made[0].remoteid, shadowOf(activity).resultIntent.getStringExtra("magazine_id"))
    }
}
