package flip.urlpicker

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import androidx.activity.addCallback
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment

/**
 * A full-screen dialog whose whole content is the Compose [dialogContent]. Back and the close
 * buttons go through [closeDialog]; [onDismiss] takes the dialog away.
 */
abstract class ComposeDialog : DialogFragment() {

    /** What the dialog shows, filling it. */
    abstract val dialogContent: @Composable () -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        ComponentDialog(requireContext(), theme).also { dialog ->
            dialog.onBackPressedDispatcher.addCallback(dialog) { closeDialog() }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { MaterialTheme { dialogContent() } }
        }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** Back or a close button was pressed; by default the dialog goes away. */
    open fun closeDialog() {
        onDismiss()
    }

    /** Takes the dialog away. */
    open fun onDismiss() {
        dismissAllowingStateLoss()
    }
}

/** The compose dialog under the name the flip dialog extends. */
typealias BaseComposeDialog = ComposeDialog

/** The compose dialog under the name the magazine picker extends. */
typealias FlipComposeFullscreenDialog = ComposeDialog
