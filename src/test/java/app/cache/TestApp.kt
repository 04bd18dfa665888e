package app.cache

import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent
import java.io.File
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import usage.UsageManager

/** Starts the app's core state for a test and reads back the usage events it wrote. */
object TestApp {
    private val context get() = RuntimeEnvironment.getApplication()

    /** A fresh FlipboardManager (with an anonymous user) and usage manager. */
    fun start(): FlipboardManager {
        Logger.factory.init(context)
        val manager = FlipboardManager.instance
        manager.initialize()
        File(context.filesDir, "usage/events.log").delete()
        UsageEvent.setUsageManager(UsageManager(context, manager.getAccountModule().getAccountHelper()))
        return manager
    }

    /** The usage events submitted so far, as written to the usage log. */
    fun usageEvents(): List<JSONObject> {
        UsageManager.get().flush()
        val file = File(context.filesDir, "usage/events.log")
        return if (file.exists()) file.readLines().filter { it.isNotBlank() }.map { JSONObject(it) } else emptyList()
    }
}
