/*
 * Three small checks. A section counts as premium for a remote id under auth/thanks but not for a
 * topic id. The crash-report provider gives a single text attachment holding system and user
 * lines. The busy layout holds one centred, square spinner sized from the busy view dimension.
 */
package app.cache

import flipboard.app.AppRunner
import android.view.Gravity
import android.widget.FrameLayout
import flipboard.gui.FLBusyView
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class SmallHelpersTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun section(remoteId: String) = Section(TocSection().apply { remoteid = remoteId })

    @Test
    fun premiumSectionsAreTheThanksOnes() {
        assertTrue(section("auth/thanks/offers").isPremium)
        assertFalse(section("flipboard/topic%2Fnews").isPremium)
    }

    @Test
    fun crashReportsGetOneTextAttachmentWithTheAppAndUserFacts() {
        // The attachments are made into a list so their count can be checked, and exactly one is
        // expected.
        val attachments = CrashReportInfoProvider().b(rj.a_2()).toList()
        assertEquals(1, attachments.size)
        assertEquals("additional_info.txt", attachments[0].fileName)
        // The text carries labelled lines, so each check looks for a label with its value.
        assertTrue(attachments[0].text.contains("systemInfo: Android"))
        assertTrue(attachments[0].text.contains("userInfo: uid=0"))
    }

    @Test
    fun busyLayoutCentresOneSpinnerOfTheBusySize() {
        val layout = BusyIndicatorLayout(context)
        val spinner = layout.getChildAt(0) as FLBusyView
        val params = spinner.layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.CENTER, params.gravity)
        // The width equals the busy_view_size dimension in pixels.
        assertEquals(context.resources.getDimensionPixelSize(res.R.dimen.busy_view_size), params.width)
        // The height equals the width, so the spinner is square.
        assertEquals(params.width, params.height)
    }
}
