package sheet

import com.flipboard.bottomsheet.BottomSheetLayout

/** Told that a bottom sheet was dismissed; the layout's dismiss listener under a readable name. */
interface SheetDismissListener : l6.b_2 {
    fun onSheetDismissed(bottomSheetLayout: BottomSheetLayout)

    override fun a(bottomSheetLayout: BottomSheetLayout) = onSheetDismissed(bottomSheetLayout)
}
