/*
 * Runs the chosen overflow option's action on the comment in a new coroutine, then closes the
 * menu.
 */
package commentary

import app.commentary.Commentary
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState

private class MoreActionsClickAction(
    private val scope: CoroutineScope,
    private val option: OverflowMenuOption,
    private val comment: Commentary,
    private val menuOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            option.onAction(comment)
        }
        // Called once launch returns, so the menu closes without waiting for the action.
        setMenuOpen(menuOpen, false)
    }
}
