package commentary

import app.commentary.Commentary
import kotlinx.coroutines.launch
import bs.l0_2
import k0.u0_2

private class MoreActionsClickAction(
    private val scope: l0_2,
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
