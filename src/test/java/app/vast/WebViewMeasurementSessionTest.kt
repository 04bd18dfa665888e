/*
 * Checks the state rules of WebViewMeasurementSession on a WebView. An impression recorded before
 * start is ignored, and once the session is finished a later start leaves it in FINISHED.
 */
package app.vast

import flipboard.app.AppRunner
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class WebViewMeasurementSessionTest {
    private fun session() = WebViewMeasurementSession.create(WebView(RuntimeEnvironment.getApplication()))

    @Test
    fun impressionCountsOnlyWhileStarted() {
        // A session fresh from create has not been started yet.
        val early = session()
        early.recordImpression()
        assertFalse(early.impressionRecorded)

        val started = session().apply { start(); recordImpression() }
        assertTrue(started.impressionRecorded)
    }

    @Test
    fun finishIsFinal() {
        val s = session().apply { start(); finish(); start() }
        assertEquals(WebViewMeasurementSession.State.FINISHED, s.state)
    }
}
