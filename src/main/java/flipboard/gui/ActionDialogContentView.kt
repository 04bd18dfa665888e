/*
 * Inflates the action dialog layout into this ConstraintLayout. It exposes that layout's title
 * view, description view and two IconButtons through bindView delegates, and ActionDialog reads
 * and configures them.
 */
package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ql.Id
import ql.Layout
import ql.StyleResources

class ActionDialogContentView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, StyleResources.ActionDialogContent) {

    val titleTextView: TextView by bindView(Id.action_dialog_title)
    val descriptionTextView: TextView by bindView(Id.action_dialog_description)
    val actionButtonPrimary: IconButton by bindView(Id.action_dialog_button_primary)
    val actionButtonSecondary: IconButton by bindView(Id.action_dialog_button_secondary)

    init {
        // Passing this as the root attaches the inflated children directly under this view.
        LayoutInflater.from(context).inflate(Layout.action_dialog_content, this)
    }
}
