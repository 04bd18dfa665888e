/*
 * Checks EditTextDialog with a title, starting text, a 5-character limit and a filter. The text
 * shows with the cursor at its end, and overlong input is cut. The positive button closes the
 * dialog only once the filter passes.
 */
package app.dialog

import flipboard.app.AppRunner
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import filter.TextFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class EditTextDialogTest {
    @Test
    fun theFieldStartsWithTheTextAndTheListenerClosesOnlyWhenDone() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
        val dialog = EditTextDialog()
        dialog.setTitle("Name")
        dialog.setText("abc")
        dialog.setMaxCharacters(5)
        dialog.textWatchers.add(object : TextFilter("") {
            // Passes only for non-empty text shorter than 5 characters; the test expects
            // editText's isDone to follow it.
            override fun matches(input: CharSequence, isEmpty: Boolean) = !isEmpty && input.length < 5
        })
        dialog.setPositiveButtonText("OK")
        dialog.setDialogListener(object : DialogListener() {
            override fun onPositiveClick(dialog: DialogFragment) {
                // The listener, not the dialog, decides to close: it dismisses only when the field
                // reports done.
                if ((dialog as EditTextDialog).editText!!.isDone) dialog.dismiss()
            }
        })
        dialog.show(activity, "edit")
        shadowOf(Looper.getMainLooper()).idle()

        val field = dialog.editText!!
        assertEquals("abc", field.text.toString())
        // The cursor sits after the 3 starting characters.
        assertEquals(3, field.selectionStart)
        field.setText("abcdefgh")
        // The limit of 5 cuts the text, and 5 characters are not "done".
        assertEquals("abcde", field.text.toString())
        val ok: Button = (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        ok.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Still shown, since 5 characters fail the filter.
        assertTrue(dialog.isAdded)
        field.setText("ab")
        ok.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // "ab" is 2 characters and not empty, so the filter passes and the tap closes the dialog.
        assertFalse(dialog.isAdded)
    }
}
