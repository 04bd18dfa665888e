package community

import androidx.fragment.app.DialogFragment
import app.dialog.DialogCallback
import app.dialog.MessageDialog
import flipboard.activities.FlipboardActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import res.R
import util.FormatUtils

/** Membership of community groups: only members may act in a group. */
object CommunityGroupHelper {
    /** Asks the user to join [section]'s group; joining follows the group and makes the user a member. */
    @JvmStatic
    fun showJoinPrompt(activity: FlipboardActivity, section: Section, navFrom: String) {
        val dialog = MessageDialog()
        dialog.setTitleRes(R.string.join_group_title)
        dialog.setMessage(FormatUtils.format(activity.getString(R.string.join_group_message_format), section.title ?: ""))
        dialog.setNegativeButtonRes(R.string.cancel_button)
        dialog.setPositiveButtonRes(R.string.join_button)
        dialog.setCallback(object : DialogCallback() {
            override fun onPositive(dialog: DialogFragment) {
                FlipboardManager.instance.user.followSection(section, true, true, navFrom, null, null, null, null)
                section.meta.isMember = true
            }
        })
        dialog.show(activity, "join_group")
    }
}
