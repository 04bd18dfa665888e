/*
 * Keeps an activity informed of the user's unread notification count by watching the user event
 * bus, bound to the activity and delivered on the main thread. Only SectionCreatedEvent and
 * UserScopedService events are handled. A SectionCreatedEvent looks up a board for the new
 * section, and a UserScopedService event re-reads the count from the current user.
 */
package flipboard.gui

import flipboard.activities.FlipboardActivity
import flipboard.gui.section.findOrGalleNexBoard
import flipboard.service.FlipboardManager
import flipboard.service.SectionCreatedEvent
import flipboard.service.SectionEvent
import flipboard.service.User2
import flipboard.service.UserScopedService
import util.bindTo
import util.observeOnMain

object NotificationCountBinder {
    fun bindNotificationsCount(activity: FlipboardActivity, onNotificationsCountChanged: (Int) -> Unit) {
        User2.eventBus.events().L { isNotificationEvent(it) }
                .bindTo(activity)
                .observeOnMain()
                .E { handleNotificationEvent(activity, onNotificationsCountChanged, it) }
                .r0()
    }

    private fun isNotificationEvent(event: SectionEvent): Boolean {
        return event is SectionCreatedEvent || event is UserScopedService
    }

    private fun handleNotificationEvent(activity: FlipboardActivity, onNotificationsCountChanged: (Int) -> Unit, event: SectionEvent) {
        if (event is SectionCreatedEvent) {
            findOrGalleNexBoard(activity, event.section, event.magazineId, event.user.uid)
        } else if (event is UserScopedService) {
            val flipboardManager = FlipboardManager.instance
            // The count comes from the current user at this moment, not from the event.
            onNotificationsCountChanged(flipboardManager.user.unreadNotificationCount)
        }
    }
}
