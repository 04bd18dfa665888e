package state

/** A view or page told when it becomes the active (shown, in front) one, and when it stops being so. */
interface ActiveStateListener {
    /** Applies [active]; returns the state now in effect. */
    fun onActiveChanged(active: Boolean): Boolean
}
