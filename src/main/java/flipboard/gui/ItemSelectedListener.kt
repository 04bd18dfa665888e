package flipboard.gui

import android.view.View
import android.widget.AdapterView

/** A spinner's selection listener that only needs [onItemSelected]; losing the selection does nothing. */
abstract class ItemSelectedListener : AdapterView.OnItemSelectedListener {
    abstract override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long)

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
