package lifecycle

import android.view.View
import state.ActiveStateListener

/** Tells this view, when it listens for it, whether it is now the active one; no view, no call. */
fun View?.setLifecycleActive(active: Boolean) {
    (this as? ActiveStateListener)?.onActiveChanged(active)
}
