package notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import flipboard.model.NotificationMessage
import flipboard.service.FlipboardManager
import util.PendingIntentFlags.withMutability

/**
 * Shows push messages as notifications: the message's title (or the app's name) and text; a tap
 * opens its link in the app, or the app itself when it has none. A message meant for another user
 * is dropped.
 */
object NotificationHandler {
    private const val CHANNEL = "push_messages"

    /** Shows [message]; returns whether it was shown. */
    fun handle(context: Context, message: NotificationMessage): Boolean {
        val uid = message.uid
        if (uid != null && uid != FlipboardManager.instance.user.uid) return false
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Push messages", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val open = message.actionURL?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)).setPackage(context.packageName) }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return false
        open.putExtra("usage_event_type", message.usage_event_type)
        val id = (message.actionURL ?: message.alert ?: "").hashCode()
        val title = message.title ?: context.applicationInfo.loadLabel(context.packageManager).toString()
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(message.alert)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.alert))
            .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT.withMutability(false)))
            .setAutoCancel(true)
            .build()
        manager.notify(id, notification)
        return true
    }
}
