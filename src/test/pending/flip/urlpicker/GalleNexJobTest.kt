package flip.urlpicker

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import flipboard.model.MagazineResult
import flipboard.service.FlapApi
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flap.comments.FlapResult
import gallenex.CreateCustomMagazineActivity
import gallenex.GalleNexDialog
import io.reactivex.rxjava3.core.Observable
import modules.ContentDownloader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Making a magazine through its screen: type a name, press done; the server gets it, the user
 * owns it and the screen finishes with its id. Waits in src/test/pending until the dialog's
 * classes build (app.typography.TextStyles, app.network.SocialService, SectionFetcher.fetch,
 * AdManager2 ...). It passed with stand-ins for those; `FlapClient.testApi` stands for whatever
 * way the API client gets pointed at the API server's stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class GalleNexJobTest {
    @Test
    fun createAMagazine() {
        val context = RuntimeEnvironment.getApplication()
        FlipboardManager(context, Handler(Looper.getMainLooper()), Thread.currentThread(), ContentDownloader(context)).initialize()
        val sent = ArrayList<String>()
        FlapClient.testApi = object : FlapApi {
            override fun galleNex(title: String, description: String?, visibility: String): Observable<MagazineResult> {
                sent += "$title|$description|$visibility"
                return Observable.just(Gson().fromJson("""{"success":true,"magazine":{"remoteid":"m9","title":"$title"}}""", MagazineResult::class.java))
            }
            override fun updateMagazine(target: String?, visibility: String, title: String, description: String?, contributorsCanInviteOthers: Boolean): Observable<FlapResult> = Observable.error(IllegalStateException())
        }
        val activity = Robolectric.buildActivity(CreateCustomMagazineActivity::class.java).setup().get()
        settle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("CreateMag") as GalleNexDialog
        val root = dialog.requireDialog().window!!.decorView
        val nodes = composeNodes(root)
        nodes.withText("Magazine name").typeText("rain")
        settle()
        composeNodes(root).withText("Filled.Check").click()
        settle { activity.isFinishing }

        assertEquals(listOf("RAIN|null|public"), sent)
        assertEquals(listOf("m9"), FlipboardManager.instance.user.magazines.map { it.remoteid })
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("m9", shadowOf(activity).resultIntent.getStringExtra("magazine_id"))
    }
}
