/*
 * Checks the bottom-sheet listeners that change the activity's views while a sheet shows and
 * restore them on dismiss. Each test instance builds a fresh activity whose content is a frame
 * holding two views, item and other. show() opens a sheet in the activity's bottom-sheet layout at
 * a fixed peek translation. It then forces a 1000 by 1000 measure and layout, so the sheet settles
 * into PEEKED. Listeners are added to the layout before show(), so they see every state change it
 * causes.
 */
package app.cache

import flipboard.app.AppRunner
import android.animation.ArgbEvaluator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import com.flipboard.bottomsheet.BottomSheetLayout
import flipboard.activities.FlipboardActivity
import flipboard.service.FlipboardManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class SheetListenersTest {
    private val context = RuntimeEnvironment.getApplication()

    init {
    }

    /**
     * The activity is built in a field initialiser, so it exists before the init block below sets
     * its content.
     */
    private val activity = Robolectric.buildActivity(FlipboardActivity::class.java).setup().get()
    private val content = FrameLayout(activity)
    private val item = View(activity)
    private val other = View(activity)

    init {
        // item is 200 by 200 and other is 100 by 100.
        content.addView(item, 200, 200)
        content.addView(other, 100, 100)
        activity.setContentView(content)
    }

    private fun show(sheetView: View, transformer: PeekTransitionListener? = null): BottomSheetLayout {
        val layout = activity.bottomSheetLayout
        // The fixed peek translation of 150 gives every test the same peeked position.
        layout.setPeekSheetTranslation(150f)
        layout.showWithSheetView(sheetView, transformer)
        // Measuring and laying out by hand gives the sheet real sizes inside the test, with no
        // window pass.
        layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY))
        layout.layout(0, 0, 1000, 1000)
        return layout
    }

    /**
     * The sheet is full width and 300 pixels tall.
     */
    private fun sheet() = View(activity).apply { layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300) }

    @Test
    fun itemPreviewShrinksTheItemAsTheSheetPeeksAndPutsEverythingBackOnDismiss() {
        val itemBackground = ColorDrawable(Color.RED)
        item.background = ColorDrawable(Color.GRAY)
        val dim = ColorDrawable(Color.WHITE)
        activity.bottomSheetLayout.addOnSheetStateChangeListener(BottomSheetStateListener(activity, item, itemBackground))
        activity.bottomSheetLayout.addOnSheetDismissedListener(RestoreViewsListener(activity, content, listOf(other)))
        // The hardware layer is set so the dismiss listener's reset to LAYER_TYPE_NONE can be
        // seen.
        other.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // With a factor of 0.5 at the peek, the item is scaled to 0.5 and moved down by 20. other
        // fades to alpha 0, and the dim drawable reaches the end colour, black.
        val layout = show(sheet(), PeekTransitionListener(0.5f, item, 10f, 20f, listOf(other), dim, ArgbEvaluator(), Color.WHITE, Color.BLACK))
        assertEquals(BottomSheetLayout.k_2.PEEKED, layout.state)
        assertEquals(0.5f, item.scaleX, 0.001f)
        assertEquals(20f, item.translationY, 0.001f)
        assertEquals(0f, other.alpha, 0.001f)
        assertEquals(Color.BLACK, dim.color)

        layout.expandSheet()
        assertEquals(BottomSheetLayout.k_2.EXPANDED, layout.state)

        layout.dismissSheet()
        assertEquals(BottomSheetLayout.k_2.HIDDEN, layout.state)
        // Dismiss brings back scale 1, swaps in the background given to the state listener,
        // returns other to alpha 1 and drops its hardware layer.
        assertEquals(1f, item.scaleX, 0.001f)
        assertSame(itemBackground, item.background)
        assertEquals(1f, other.alpha, 0.001f)
        assertEquals(View.LAYER_TYPE_NONE, other.layerType)
    }

    @Test
    fun shareSheetDimsTheContentUntilItIsHidden() {
        val original = ColorDrawable(Color.WHITE)
        content.background = ColorDrawable(Color.DKGRAY)
        // The assertions below show that this listener sets original as the content background
        // once the sheet hides.
        activity.bottomSheetLayout.addOnSheetStateChangeListener(HideSheetListener(true, activity, original))

        val layout = show(sheet())
        // While the sheet is shown, the content keeps its own dark grey.
        assertEquals(Color.DKGRAY, (content.background as ColorDrawable).color)
        layout.dismissSheet()
        assertSame(original, content.background)

        // The listener removed itself: a second sheet leaves the background alone.
        content.background = null
        // The background was cleared first, so any change made by a listener still registered
        // would show up here.
        show(sheet()).dismissSheet()
        assertEquals(null, content.background)
    }
}
