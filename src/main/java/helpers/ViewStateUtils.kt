package helpers

import flipboard.gui.FLChameleonImageView
import res.R

/** Colours an action button by its state. */
object ViewStateUtils {
    /**
     * Tints [button] in the accent colour when [active] (e.g. a liked item's like button), else
     * white over a dark background ([inverted]) or the usual icon colour.
     */
    fun updateTint(button: FLChameleonImageView, inverted: Boolean, active: Boolean) {
        button.setDefaultColorResource(if (active) R.color.accent else if (inverted) android.R.color.white else R.color.icon_tint)
    }
}
