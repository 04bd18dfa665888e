package flipboard.gui

import android.view.View

/**
 * A view that floats over a list item (see FloaterController): it follows the item, may collapse
 * by [collapseDistance] when pinned at the top, and reports its dismissal.
 */
interface Floater<V : View> {
    val view: V

    /** How far the floater may slide up (collapse) while pinned. */
    val collapseDistance: Float

    /** How far collapsed the floater is, from 0 (open) to 1 (collapsed). */
    fun setTranslation(translation: Float)

    var onFloaterDismissListener: FloaterDismissListener?
}

/** Hears that the floater of a list position was dismissed. */
interface FloaterDismissListener {
    fun onFloaterDismissed(position: Int)
}

/** A list item's holder that carries a floater, under the floater's position key. */
interface PositionedViewHolder {
    val floaterPosition: Int
}
