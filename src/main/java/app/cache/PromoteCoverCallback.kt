package app.cache

import flipboard.gui.board.BoardUsageTracker
import flipboard.service.FlapClient.FlipboardCallback
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Callback used when we've promoted an item to the cover of a board; it logs
 * the result and tracks the cover change.
 */
internal class PromoteCoverCallback(private val section: Section,
                                    private val data: UsageEvent.MethodEventData,
                                    private val navFrom: String) : FlipboardCallback<Map<String, Any>> {
    /**
     * The cover change is tracked on both outcomes; the last argument is 1 on success and 0 on
     * failure, so the two calls must stay in step.
     */
    override fun onSuccess(result: Map<String, Any>) {
        MagazineLog.log.d("item has been successfully promoted to cover: $result")
        BoardUsageTracker.trackMagazineEdit(section, UsageEvent.EventDataType.change_cover, data, navFrom, 1)
    }

    override fun onError(message: String) {
        MagazineLog.log.d("promoting to cover has failed: $message")
        BoardUsageTracker.trackMagazineEdit(section, UsageEvent.EventDataType.change_cover, data, navFrom, 0)
    }
}
