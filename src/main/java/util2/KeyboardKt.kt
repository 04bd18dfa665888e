package util2

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView

/**
 *
 * Detects keyboard open/close events
 *
 * @return State describing whether a keyboard is currently open
 *
 */
@Composable
fun keyboardAsState(): State<KeyboardState> {
    // Stays Closed until the first layout pass recomputes it.
    val keyboardState = remember { mutableStateOf(KeyboardState.Closed) }
    val view = LocalView.current
    // Keyed on view, so a new view removes the old listener and registers a new one.
    DisposableEffect(view) {
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            updateKeyboardState(view, keyboardState)
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }
    return keyboardState
}

private fun updateKeyboardState(
    view: View,
    keyboardState: MutableState<KeyboardState>
) {
    val r = Rect()
    view.getWindowVisibleDisplayFrame(r)
    // The root view height stands in for the full screen height.
    val screenHeight = view.rootView.height

    // r.bottom is the position above soft keypad or device button.
    // If keypad is shown, the r.bottom is smaller than that before.
    val keypadHeight: Int = screenHeight - r.bottom
    // Example: with a root height of 2000, more than 300 px must be hidden below the visible frame
    // to count as opened.
    if (keypadHeight > screenHeight * 0.15) {
        // 0.15 ratio is perhaps enough to determine keypad height.
        keyboardState.value = KeyboardState.Opened
    } else {
        keyboardState.value = KeyboardState.Closed
    }
}
