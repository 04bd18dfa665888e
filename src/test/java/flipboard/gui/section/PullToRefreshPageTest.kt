/*
 * Inflates the pull-to-refresh layout with no parent and checks that setting willRefresh switches
 * the label between its release wording and its pull wording, in both directions.
 */
package flipboard.gui.section

import flipboard.app.AppRunner
import android.view.LayoutInflater
import flipboard.gui.FLTextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import res.R

@RunWith(AppRunner::class)
class PullToRefreshPageTest {
    @Test
    fun theTextSaysWhetherLettingGoRefreshes() {
        val context = RuntimeEnvironment.getApplication()
        val page = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_page, null) as PullToRefreshPage

        // The setter alone updates the label: no layout pass or looper idle runs before the text
        // is read.
        page.willRefresh = true
        assertEquals("Release to refresh", page.textView.text.toString())
        page.willRefresh = false
        assertEquals("Pull to refresh", page.findViewById<FLTextView>(R.id.pull_to_refresh_text).text.toString())
    }
}
