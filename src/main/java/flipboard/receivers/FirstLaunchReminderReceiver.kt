/*
 * Shows a reminder notification a day after scheduleReminder is called. The alarm broadcasts to
 * this receiver, and onReceive posts a notification whose tap opens LaunchActivity.
 * scheduleReminder and cancelReminder build the same broadcast PendingIntent through alarmIntent,
 * so cancelling finds the alarm that scheduling set. onReminderNotificationOpened only submits a
 * usage event.
 */
package flipboard.receivers

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import flipboard.activities.LaunchActivity
import flipboard.toolbox.usage.UsageEvent
import res.StringResources
import util.PendingIntentFlags.withMutability

/**
 * Reminds someone who left the first-launch cover to come back: an alarm a day later shows a
 * notification that opens the app again.
 */
class FirstLaunchReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O on; creating a channel whose id
            // already exists does not add a second one.
            manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(StringResources.first_launch_reminder_channel), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The extra marks the launch as coming from this notification.
        val open = Intent(context, LaunchActivity::class.java).putExtra("extra_from_reminder_notification", true)
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(context.getString(StringResources.first_launch_reminder_title))
            .setContentText(context.getString(StringResources.first_launch_reminder_text))
            .setContentIntent(PendingIntent.getActivity(context, REQUEST_CODE, open, PendingIntent.FLAG_UPDATE_CURRENT.withMutability(false)))
            .setAutoCancel(true)
            .build()
        // Posting under the fixed NOTIFICATION_ID replaces a reminder that is still showing
        // instead of adding another.
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val CHANNEL = "first_launch_reminder"
        private const val REQUEST_CODE = 4242
        private const val NOTIFICATION_ID = 4242
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms; the L suffix does the product in Long.
         */
        private const val DELAY_MILLIS = 24L * 60 * 60 * 1000

        /**
         * The same request code, intent and flags give an equal PendingIntent on every call, which
         * set and cancel both rely on.
         */
        private fun alarmIntent(context: Context) = PendingIntent.getBroadcast(
            context, REQUEST_CODE, Intent(context, FirstLaunchReminderReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT.withMutability(false)
        )

        fun scheduleReminder(context: Context) {
            val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC counts wall-clock time and does not wake the device; setting again with an equal
            // PendingIntent replaces the earlier alarm.
            alarms.set(AlarmManager.RTC, System.currentTimeMillis() + DELAY_MILLIS, alarmIntent(context))
        }

        fun cancelReminder(context: Context) {
            val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Nothing happens when no alarm is pending.
            alarms.cancel(alarmIntent(context))
        }

        /** Counts the reminder as opened. */
        fun onReminderNotificationOpened() {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                .set(UsageEvent.CommonEventData.type, "reminder_notification")
                .submit()
        }
    }
}
