package flipboard.activities

import androidx.appcompat.R as AppCompatR

/** Sets up a screen's toolbar: an up button that goes back. */
class ActionBarHelper(private val activity: FlipboardActivity) {
    /** Gives the screen's toolbar (see [FlipboardActivity.toolbar]) its up button. */
    fun init() {
        val toolbar = activity.toolbar()
        toolbar.setNavigationIcon(AppCompatR.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { activity.onBackPressedDispatcher.onBackPressed() }
    }
}
