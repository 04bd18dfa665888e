package flipboard.gui.section

import androidx.annotation.DrawableRes

/** A row of view type 1 that links somewhere: an icon, a title, a description and what a tap does. */
class LinkItem(
    @DrawableRes val iconResId: Int,
    val title: String?,
    val description: String?,
    val onClick: () -> Unit
) : ViewTypeItem(1)
