package commentary

import app.commentary.Commentary
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import k0.u0_2

private class MoreActionsClickAction(
    private val scope: CoroutineScope,
    private val option: OverflowMenuOption,
    private val comment: Commentary,
    private val menuOpen: u0_2<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            option.onAction(comment)
        }
        // The menu closes on every click, after the option's action is handed to scope.
        setMenuOpen(menuOpen, false)
    }
}
