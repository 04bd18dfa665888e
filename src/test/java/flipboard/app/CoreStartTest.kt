package flipboard.app

import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import usage.UsageManager

/** The manifest's CoreInitializer provider runs the core start-up before any screen. */
@RunWith(AppRunner::class)
class CoreStartTest {
    @Test
    fun coreStartsFromTheManifestsProvider() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(CoreInitializer.initialized)
        val manager = FlipboardManager.instance
        assertEquals(app.packageName, manager.context.packageName)
        assertTrue(manager.isFirstLaunch())
        assertEquals(1, manager.launchCount)

        // Usage events reach the usage manager that the start-up created.
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
            .set(UsageEvent.CommonEventData.type, "cover")
            .submit(true)
        assertEquals(0, UsageManager.get().pendingCount())
        val log = File(app.filesDir, "usage/events.log").readText()
        assertTrue(log, log.contains("\"event_action\":\"enter\"") && log.contains("\"type\":\"cover\""))

        // A second call does nothing more.
        CoreInitializer.initialize(app)
        assertEquals(1, FlipboardManager.instance.launchCount)
    }
}
