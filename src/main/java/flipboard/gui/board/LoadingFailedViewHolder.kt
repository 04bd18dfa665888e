/*
 * Drives a loading-failed view. The action button's click handler is attached once at
 * construction. bind fills the title and subtitle with the logged-in or logged-out strings and
 * shows the view, and hide removes it from layout with GONE.
 */
package flipboard.gui.board

import android.view.View
import android.widget.TextView
import flipboard.gui.ViewBindings
import flipboard.service.FlipboardManager
import res.Id
import res.StringResources

internal class LoadingFailedViewHolder(
        private val itemView: View,
        onActionClick: (View) -> Unit) {
    private val loggedOutTitle: String by ViewBindings.bindString(itemView, StringResources.loading_failed_logged_out_title)
    private val loggedOutSubtitle: String by ViewBindings.bindString(itemView, StringResources.loading_failed_logged_out_subtitle)
    private val loggedInTitle: String by ViewBindings.bindString(itemView, StringResources.loading_failed_logged_in_title)
    private val loggedInSubtitle: String by ViewBindings.bindString(itemView, StringResources.loading_failed_logged_in_subtitle)

    private val titleView: TextView = itemView.findViewById(Id.loading_failed_title)
    private val subtitleView: TextView = itemView.findViewById(Id.loading_failed_subtitle)
    private val actionButton: View = itemView.findViewById<View>(Id.loading_failed_action_button)
            .also { it.setOnClickListener(onActionClick) }

    fun bind() {
        // Login state is read on each bind, so rebinding after the user logs in or out switches
        // the text.
        val isLoggedIn = FlipboardManager.instance.isLoggedIn
        titleView.text = if (isLoggedIn) loggedInTitle else loggedOutTitle
        subtitleView.text = if (isLoggedIn) loggedInSubtitle else loggedOutSubtitle
        itemView.visibility = View.VISIBLE
    }

    fun hide() {
        itemView.visibility = View.GONE
    }
}
