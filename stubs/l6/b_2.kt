// Stand-in for the bottom-sheet library's obfuscated dismiss listener (com.flipboard:bottomsheet-core
// is not served): BottomSheetLayout calls it once each time its sheet is dismissed.
package l6

import com.flipboard.bottomsheet.BottomSheetLayout

/** Told that [BottomSheetLayout]'s sheet was dismissed. */
interface b_2 {
    fun a(bottomSheetLayout: BottomSheetLayout)
}
