package usage

import android.content.Context
import flipboard.service.AccountHelper
import flipboard.toolbox.usage.UsageEvent
import java.io.File
import org.json.JSONObject

/**
 * Collects the app's usage events and writes them, one JSON object a line, to usage/events.log
 * in the app's files; the user id comes from the account helper.
 */
class UsageManager(context: Context, private val accountHelper: AccountHelper) {
    private val pending = ArrayList<UsageEvent>()
    private val file = File(context.filesDir, "usage/events.log")

    init {
        instance = this
    }

    @Synchronized
    fun submit(event: UsageEvent, immediate: Boolean) {
        pending.add(event)
        if (immediate || pending.size >= BATCH_SIZE) flush()
    }

    /** Writes the pending events out and returns how many were written. */
    @Synchronized
    fun flush(): Int {
        if (pending.isEmpty()) return 0
        file.parentFile?.mkdirs()
        val lines = pending.joinToString("") { toJson(it).toString() + "\n" }
        file.appendText(lines)
        val count = pending.size
        pending.clear()
        return count
    }

    fun pendingCount(): Int = pending.size

    private fun toJson(event: UsageEvent) = JSONObject().apply {
        put("event_action", event.action.name)
        put("event_category", event.category.name)
        put("time", event.time)
        put("userid", accountHelper.userId())
        val data = JSONObject()
        for ((key, value) in event.data) data.put(key.name, value?.toString() ?: JSONObject.NULL)
        put("event_data", data)
    }

    companion object {
        private const val BATCH_SIZE = 20
        private var instance: UsageManager? = null

        fun get(): UsageManager = instance ?: throw IllegalStateException("UsageManager not created yet")
    }
}
