package commentary

import androidx.appcompat.widget.l_2

/**
 * Ignores its argument; invoking it has no effect at all.
 */
private object EmptyMenuClickHandler : (l_2) -> Unit {
    override fun invoke(it: l_2) {}
}
