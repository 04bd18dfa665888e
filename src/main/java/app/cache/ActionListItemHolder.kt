/*
 * Inflates the action list item layout into the given parent without attaching it, then looks up
 * its title, description, icon and selected-icon views once so callers can bind them directly.
 */
package app.cache

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class ActionListItemHolder(parent: ViewGroup) {
    val view: View = LayoutInflater.from(parent.context).inflate(ql.Layout.action_list_item, parent, false)
    val titleView: TextView = view.findViewById<TextView>(ql.Id.action_list_item_title)
    val descriptionView: TextView = view.findViewById<TextView>(ql.Id.action_list_item_description)
    val iconView: ImageView = view.findViewById<ImageView>(ql.Id.action_list_item_icon)
    val selectedIconView: View = view.findViewById(ql.Id.action_list_item_selected_icon)
}
