package conversation.ui

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import host.ConversationHost
import host.SelectionMenu
import util.SdkProvider
import widgets.ScreenType

/**
 * The base of the chat's screens: finds the host (the parent fragment or the activity that is a
 * [ConversationHost]), sets the title, asks for the storage permission and reports its outcome as
 * a result code ([onActivityResultCode]: 3 after a request made to open an attachment, 2 after
 * one made for the picker), and copies text to the clipboard.
 */
abstract class BaseConversationFragment : Fragment() {
    private var selectionMenu: SelectionMenu? = null

    /** The screen's host, or null while it has none. */
    fun getConversationHost(): ConversationHost? =
        (parentFragment as? ConversationHost) ?: (activity as? ConversationHost)

    /** The screen's selection dialog. */
    fun getSelectionMenu(): SelectionMenu =
        selectionMenu ?: SelectionMenu(requireContext()).also { selectionMenu = it }

    /** True while the activity is being re-created for a configuration change. */
    fun isConfigurationChanging(): Boolean = activity?.isChangingConfigurations == true

    /** The screen's title. */
    protected abstract fun screenTitle(): String

    /** The screen, as analytics names it. */
    protected abstract fun screenSource(): ScreenType

    /** A granted permission request (or other result) with [resultCode]; see the class. */
    protected open fun onActivityResultCode(resultCode: Int) = Unit

    override fun onStart() {
        super.onStart()
        activity?.title = screenTitle()
        SdkProvider.getCore().tracker.setScreen(screenSource())
    }

    override fun onDestroyView() {
        selectionMenu?.dismiss()
        selectionMenu = null
        super.onDestroyView()
    }

    /** Asks for the storage permission; once granted, result code 3 ([forAttachment]) or 2 follows. */
    @Suppress("DEPRECATION")
    protected fun requestWritePermission(forAttachment: Boolean) {
        requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), if (forAttachment) 3 else 2)
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if ((requestCode == 2 || requestCode == 3) && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onActivityResultCode(requestCode)
        }
    }

    /** Puts [text] on the clipboard. */
    protected fun copyToClipboard(text: String) {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(screenTitle(), text))
    }
}
