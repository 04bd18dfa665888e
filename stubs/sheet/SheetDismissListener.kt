// Stand-in for the bottom-sheet library's dismiss listener (OnSheetDismissedListener of
// com.flipboard:bottomsheet-core, not served), under the name the project's code uses.
package sheet

import com.flipboard.bottomsheet.BottomSheetLayout

/** Told when a sheet of [BottomSheetLayout] has been dismissed. */
fun interface SheetDismissListener {
    fun onSheetDismissed(bottomSheetLayout: BottomSheetLayout)
}
