package commentary

import androidx.compose.runtime.MutableState

/** Opens or closes an overflow menu whose open flag is [menuOpen]. */
internal fun setMenuOpen(menuOpen: MutableState<Boolean>, open: Boolean) {
    menuOpen.value = open
}
