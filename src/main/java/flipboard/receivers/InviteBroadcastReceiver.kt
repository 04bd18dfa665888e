package flipboard.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import flipboard.toolbox.usage.UsageEvent

/** Hears which app the user picked in the invite chooser, and counts the invite as shared there. */
class InviteBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        @Suppress("DEPRECATION")
        val target = intent.getParcelableExtra<android.content.ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)
        UsageEvent.create(UsageEvent.EventAction.share, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.type, "invite")
            .set(UsageEvent.CommonEventData.target_id, target?.packageName)
            .submit()
    }
}
