/*
 * Checks the messages a Section's observer hears when SectionFetcher fetches it from the local
 * server, both on success and on a failed connection. The fetch helper records every message. On
 * IN_PROGRESS false it removes the observer and releases a latch that the test waits on for up to
 * ten seconds, so the end message is the last one recorded.
 */
package flipboard.service

import flipboard.app.AppRunner
import flipboard.model.TocSection
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.ApiServer
import util.Observer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(AppRunner::class)
class SectionObserverTest {
    private lateinit var server: ApiServer

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        server = ApiServer.start().also { it.pointAppAt() }
    }

    @After
    fun tearDown() = server.stop()

    /** Fetches [remoteId] with an observer that stops listening at the fetch's end; returns what it heard. */
    private fun fetch(remoteId: String): Pair<Section, List<Pair<Section.Message, Any?>>> {
        val section = Section(TocSection().apply { remoteid = remoteId })
        val heard = ArrayList<Pair<Section.Message, Any?>>()
        val done = CountDownLatch(1)
        val observer = object : Observer<Section, Section.Message, Any?> {
            override fun onMessage(observable: Section, msg: Section.Message, arg: Any?) {
                heard.add(msg to arg)
                // IN_PROGRESS with false marks the end of a fetch; removing the observer there
                // keeps any later messages out of the list.
                if (msg == Section.Message.IN_PROGRESS && arg == false) {
                    observable.removeObserver(this)
                    done.countDown()
                }
            }
        }
        SectionFetcher.fetch(listOf(section), true, false, -1, listOf(remoteId), emptyMap(), observer)
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return section to heard
    }

    @Test
    fun aFetchTellsItsObserverItsStartAndEnd() {
        val (section, heard) = fetch("flipboard/topic%2Fnews")
        assertEquals(listOf(Section.Message.IN_PROGRESS to true, Section.Message.IN_PROGRESS to false), heard)
        assertTrue(section.hasItems())
        // A successful fetch fills the section with exactly one page of PAGE_SIZE items.
        assertEquals(ApiServer.PAGE_SIZE, section.items.size)
    }

    @Test
    fun aFailedFetchTellsTheErrorBeforeItsEnd() {
        // Nothing normally listens on port 1 of the loopback address, so the fetch fails and
        // reports EXCEPTION between its start and its end.
        FlapConfig.setBaseUrl("http://127.0.0.1:1")
        val (section, heard) = fetch("flipboard/topic%2Fnews")
        assertEquals(listOf(Section.Message.IN_PROGRESS, Section.Message.EXCEPTION, Section.Message.IN_PROGRESS), heard.map { it.first })
        assertTrue(heard[1].second is Exception)
        assertFalse(section.hasItems())
    }
}
