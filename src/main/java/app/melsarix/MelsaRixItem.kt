/*
 * Defines the three row kinds of the grid, each with a fixed view-type number used to pick its
 * view holder and header span.
 */
package app.melsarix

import flipboard.model.Magazine
import flipboard.model.TocSection

sealed class MelsaRixItem(val type: Int) {
    class HeaderRow(val title: String) : MelsaRixItem(TYPE_HEADER)
    class MagazineTile(val magazine: Magazine) : MelsaRixItem(TYPE_MAGAZINE)
    class BoardTile(val boardInfo: TocSection) : MelsaRixItem(TYPE_BOARD)

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_MAGAZINE = 1
        const val TYPE_BOARD = 2
    }
}
