package flipboard.util

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import flipboard.toolbox.usage.UsageEvent

/**
 * Told which app the user picked to send a contributor invite with: counts the invite as sent
 * through that app. Needs registering in the manifest to hear the chooser.
 */
class InviteContributorReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val chosen: ComponentName? = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName::class.java)
        } else {
            @Suppress("DEPRECATION") intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT)
        }
        UsageEvent.create(UsageEvent.EventAction.invite_contributor, UsageEvent.EventCategory.magazine)
            .set(UsageEvent.CommonEventData.section_id, intent.getStringExtra(EXTRA_REMOTE_ID))
            .set(UsageEvent.CommonEventData.target_id, intent.getStringExtra(EXTRA_CONTRIBUTOR_ID))
            .set(UsageEvent.CommonEventData.url, intent.getStringExtra(EXTRA_INVITE_LINK))
            .set(UsageEvent.CommonEventData.nav_from, intent.getStringExtra(EXTRA_NAV_FROM))
            .set(UsageEvent.CommonEventData.method, chosen?.packageName)
            .submit()
    }

    companion object {
        private const val EXTRA_REMOTE_ID = "remote_id"
        private const val EXTRA_CONTRIBUTOR_ID = "contributor_id"
        private const val EXTRA_INVITE_LINK = "invite_link"
        private const val EXTRA_NAV_FROM = "nav_from"

        /** The broadcast to send once the user picked an app for the invite of [remoteId]. */
        @JvmStatic
        fun createIntent(context: Context, remoteId: String, contributorId: String?, inviteLink: String, navFrom: String): Intent =
            Intent(context, InviteContributorReceiver::class.java)
                .putExtra(EXTRA_REMOTE_ID, remoteId)
                .putExtra(EXTRA_CONTRIBUTOR_ID, contributorId)
                .putExtra(EXTRA_INVITE_LINK, inviteLink)
                .putExtra(EXTRA_NAV_FROM, navFrom)
    }
}
