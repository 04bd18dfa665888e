/*
 * Shows an ActionDialog with two labelled choices on a fresh FragmentActivity, taps one, and
 * checks that the sheet closes and only that choice's callback ran. Both callbacks append to one
 * shared list, so its content records which callback ran and how often.
 */
package flipboard.gui

import flipboard.app.AppRunner
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(AppRunner::class)
class ActionDialogTest {
    @Test
    fun eachChoiceClosesTheSheetAndRunsItsOwnCallback() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val chosen = mutableListOf<String>()
        ActionDialog.factory.create(activity, "Join?", null)
            .setPrimaryActionText("Yes") { chosen += "yes" }
            .setSecondaryActionText("No") { chosen += "no" }
            .show()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        // When create gets null as its third argument, the description view is expected to be
        // GONE.
        assertEquals(View.GONE, sheet.findViewById<TextView>(ql.Id.action_dialog_description).visibility)

        sheet.findViewById<IconButton>(ql.Id.action_dialog_button_secondary).performClick()
        assertFalse(sheet.isShowing)
        assertEquals(listOf("no"), chosen)
    }
}
