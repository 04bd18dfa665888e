package views

/** A view that knows when it becomes the active (shown) one, e.g. a home carousel page's controls. */
interface Activatable {
    /** The view became active ([active] true) or stopped being; returns whether it is now active. */
    fun setActive(active: Boolean): Boolean
}
