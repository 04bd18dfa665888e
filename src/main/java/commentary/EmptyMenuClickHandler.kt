/*
 * A click handler for an edit text that does nothing.
 */
package commentary

import androidx.appcompat.widget.AppCompatEditText

private object EmptyMenuClickHandler : (AppCompatEditText) -> Unit {
    override fun invoke(it: AppCompatEditText) {}
}
