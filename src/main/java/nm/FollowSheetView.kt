package nm

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.gui.FollowButton
import flipboard.service.FlipboardManager

/**
 * The sheet that a profile's follower count opens: the profile [remoteId] by name, with a button
 * to follow it, unless its owner [ownerId] is the user.
 */
class FollowSheetView(private val context: Context, private val remoteId: String, private val ownerId: String?) {
    fun createView(): View {
        val user = FlipboardManager.instance.user
        val section = user.getOrCreateSection(remoteId, "profile", null, "flipboard", null, false)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = section.title ?: remoteId })
            if (ownerId != user.uid) addView(FollowButton(context).apply { setSection(section) })
        }
    }
}
