/*
 * Checks TopicPickerDialog with three topics, a limit of one choice and the first topic
 * preselected. Tapping another topic reports the limit instead of adding it. Confirming hands on
 * the chosen set and closes the dialog as a positive dismissal.
 */
package app.dialog

import flipboard.app.AppRunner
import android.os.Looper
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView
import flipboard.model.TopicInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(AppRunner::class)
class TopicPickerDialogTest {
    @Test
    fun choiceLimitBlocksExtraSelectionsAndConfirmHandsTheChoicesOn() {
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // A Material theme wraps the activity for the dialog's views.
        val context = ContextThemeWrapper(activity, com.google.android.material.R.style.Theme_MaterialComponents_Light)
        val topics = listOf(TopicInfo("t/a", "Alpha", false), TopicInfo("t/b", "Beta", false), TopicInfo("t/c", "Gamma", false))
        var limitTitle: String? = null
        var chosen: Set<TopicInfo>? = null
        var dismissed: Boolean? = null
        val dialog = TopicPickerDialog.Builder(
            context, false, "Pick", "Pick one", "OK", "Cancel",
            View.OnClickListener { }, View.OnClickListener { },
            object : TopicPickerDialog.DismissListener {
                override fun onDismiss(allSpinners: List<TopicInfo>, chosenSpinners: Set<TopicInfo>?, positiveClicked: Boolean, spinnersShown: Boolean) {
                    // Only positiveClicked is kept, to tell confirming from cancelling.
                    dismissed = positiveClicked
                }
            }
        ).setChoices(topics).setChoiceLimit(1).setAutoSelectFirstChoice(true)
            .setLimitReachedListener { limitTitle = it }
            .setChoicesListener { chosen = it }
            .build()
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()

        val list = dialog.findViewById<RecyclerView>(res.R.id.spinner_options_list)
        // Measured and laid out by hand so its rows exist and can be tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, 1000)
        // The first topic is preselected, so the confirm button is on.
        val positive = dialog.findViewById<View>(res.R.id.button1)
        assertTrue(positive.isEnabled)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The limit listener gets the title of the already chosen first topic, not of the tapped
        // one.
        assertEquals("Alpha", limitTitle)

        positive.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The tapped second topic was not added, so only the first is handed on.
        assertEquals(setOf(topics[0]), chosen)
        // The dismiss listener saw the positive button.
        assertEquals(true, dismissed)
        assertFalse(dialog.isShowing)
    }
}
