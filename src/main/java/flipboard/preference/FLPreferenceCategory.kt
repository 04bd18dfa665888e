package flipboard.preference

import android.content.Context
import android.view.View
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder

/**
 * A settings category whose heading can be hidden ([hideTitle]: its entries follow the previous
 * ones with no heading) and which can fold its entries away ([isCollapsible]: tapping the heading
 * hides or shows them).
 */
open class FLPreferenceCategory(context: Context) : PreferenceCategory(context) {
    var hideTitle = false
        set(value) {
            field = value
            notifyChanged()
        }

    var isCollapsible = false
        set(value) {
            field = value
            isSelectable = value
        }

    /** Whether the entries are folded away. */
    var isCollapsed = false
        private set

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val row = holder.itemView
        row.visibility = if (hideTitle) View.GONE else View.VISIBLE
        row.layoutParams?.let {
            it.height = if (hideTitle) 0 else android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            row.layoutParams = it
        }
    }

    /** A category is not tappable, unless it folds. */
    override fun isEnabled(): Boolean = isCollapsible

    override fun onClick() {
        if (!isCollapsible) return
        isCollapsed = !isCollapsed
        for (index in 0 until preferenceCount) getPreference(index).isVisible = !isCollapsed
    }
}
