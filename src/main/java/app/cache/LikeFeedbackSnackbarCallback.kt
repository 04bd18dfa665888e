/*
 * Submits one exit usage event for the like-feedback snackbar when it is dismissed, recording how
 * long it was shown and whether it was accepted.
 */
package app.cache

import com.google.android.material.snackbar.Snackbar
import flipboard.toolbox.usage.UsageEvent
import kotlin.jvm.internal.Ref

/**
 * A snackbar callback that submits the like feedback usage when the snackbar is dismissed
 */
internal class LikeFeedbackSnackbarCallback(
        private val startTime: Long,
        private val accepted: Ref.BooleanRef) : Snackbar.Callback() {

    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        super.onDismissed(snackbar, event)

        val usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.user_comm)
        usageEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.direct_response)
        usageEvent.set(UsageEvent.CommonEventData.display_style, UsageEvent.DisplayStyle.snackbar)
        usageEvent.set(UsageEvent.CommonEventData.item_type, UsageEvent.ItemType.like_feedback_snackbar)
        // Measured from the given start time to the moment of dismissal; for example, a start of
        // 1000 ms and a dismissal at 4500 ms records 3500.
        usageEvent.set(UsageEvent.CommonEventData.time_spent, System.currentTimeMillis() - startTime)
        // The shared BooleanRef is read at dismissal, so the creator can set it after building
        // this callback.
        if (accepted.element) {
            usageEvent.set(UsageEvent.CommonEventData.target_id, UsageEvent.TargetId.accept)
        }
        usageEvent.submit()
    }
}
