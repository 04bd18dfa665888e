package flipboard.io

import android.os.Handler
import android.os.Looper
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.Section
import modules.ContentDownloader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SectionRefresherTest {
    @Test
    fun addingAMagazineSectionFollowsItOnce() {
        val context = RuntimeEnvironment.getApplication()
        FlipboardManager(context, Handler(Looper.getMainLooper()), Thread.currentThread(), ContentDownloader(context)).initialize()
        val section = Section("flipboard/magazine%2F1", "magazine", "RAIN", "flipboard", null, true)

        assertEquals(section, SectionRefresher.addSection(section, "magazine_creation").blockingFirst())
        SectionRefresher.addSection(Section("flipboard/magazine%2F1", "magazine", "RAIN", "flipboard", null, true), "toc")
            .blockingFirst()

        val followed = FlipboardManager.instance.user.getSections()
        assertEquals(1, followed.size)
        assertEquals(true, followed[0].tocSection.isPrivate)
    }

    @Test
    fun aMagazineMadeAgainReplacesTheUsersCopy() {
        val context = RuntimeEnvironment.getApplication()
        FlipboardManager(context, Handler(Looper.getMainLooper()), Thread.currentThread(), ContentDownloader(context)).initialize()
        val user = FlipboardManager.instance.user
        user.addMagazine(Magazine().apply { remoteid = "m1"; title = "OLD" })
        user.updateMagazine(Magazine().apply { remoteid = "m1"; title = "NEW" })
        user.addMagazine(Magazine().apply { remoteid = "m2"; title = "OTHER" })

        assertEquals(listOf("NEW", "OTHER"), user.magazines.map { it.title })
    }
}
