/*
 * Checks two RecyclerView item decorations and the account field validators. One helper builds a
 * laid-out list of fixed-size items. Another asks a decoration for the offsets of each child in
 * turn, so the tests compare the resulting rects directly. The validators are called as functions
 * on strings, and a ValidatedField is built from a message and a predicate.
 */
package flipboard.gui

import flipboard.app.AppRunner
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.EmailAddressValidator
import flipboard.activities.NonBlankUsernameValidator
import flipboard.activities.NonEmptyInputValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class DecorationsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun list(count: Int, manager: RecyclerView.LayoutManager): RecyclerView {
        val list = RecyclerView(context)
        list.layoutManager = manager
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(context).apply { layoutParams = RecyclerView.LayoutParams(100, 100) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
            override fun getItemCount() = count
        }
        // Measuring and laying out at 1000 by 1000 creates the child views; without it childCount
        // is zero and offsets returns an empty list. All six 100-pixel items fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)
        return list
    }

    /**
     * Calls getItemOffsets directly, with a fresh State, for each child in child order, so index i
     * of the result belongs to item i.
     */
    private fun offsets(list: RecyclerView, decoration: RecyclerView.ItemDecoration) = (0 until list.childCount).map {
        Rect().also { r -> decoration.getItemOffsets(r, list.getChildAt(it), list, RecyclerView.State()) }
    }

    @Test
    fun gridSpacingSharesEachGapBetweenNeighbours() {
        val list = list(6, GridLayoutManager(context, 3))
        val rects = offsets(list, GridSpacingDecoration(context, 3, 6, 8))
        // In each row, neighbouring sides add up to 6 (4 plus 2, then 2 plus 4) and the outer
        // edges stay 0. Second-row items get a top of 8 and first-row items none.
        assertEquals(listOf(0 to 4, 2 to 2, 4 to 0, 0 to 4, 2 to 2, 4 to 0), rects.map { it.left to it.right })
        assertEquals(listOf(0, 0, 0, 8, 8, 8), rects.map { it.top })
    }

    @Test
    fun spacingPutsTheEdgeSpaceOutside() {
        val list = list(3, LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        val rects = offsets(list, SpacingItemDecoration(9, 20))
        // Inner sides each get 4, so neighbours sit 8 apart, and the outer sides of the first and
        // last items get 20.
        assertEquals(listOf(20 to 4, 4 to 4, 4 to 20), rects.map { it.left to it.right })
    }

    @Test
    fun accountFieldValidators() {
        assertTrue(EmailAddressValidator("ann@mail.example"))
        assertFalse(EmailAddressValidator("ann"))
        assertTrue(NonBlankUsernameValidator("ann"))
        assertFalse(NonBlankUsernameValidator("a@b"))
        assertFalse(NonEmptyInputValidator("  "))
        val field = ValidatedField("Too long") { it.length <= 3 }
        assertTrue(field.validate("abc"))
        assertFalse(field.validate("abcd"))
    }
}
