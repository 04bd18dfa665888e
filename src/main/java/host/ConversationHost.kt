package host

import android.os.Bundle
import android.view.View

/** The activity (or parent fragment) that shows the conversation screen and does what it can't. */
interface ConversationHost {
    /** Options the screen was opened with (such as "language"), or null. */
    val launchOptions: Bundle?

    /** The host's menu. */
    val menuController: MenuController

    /** Opens a picker for a file to attach; [options] name the mode, type and referred FAQ. */
    fun openAttachmentPicker(options: Bundle)

    fun onProgressChanged(progress: Int)

    fun onPageLoaded()

    /** Opens the context menu of the message shown by [view] at [position]. */
    fun openContextMenu(view: View, position: Int)

    /** The user is done with the conversation. */
    fun submitConversation()
}
