/*
 * A click handler that ignores its view: invoke forwards to the empty consume.
 */
package flipboard.gui.section

import android.view.View

internal object NoOpViewClick : (View) -> Unit {
    fun consume(ignored: View) {}

    override fun invoke(view: View) = consume(view)
}
