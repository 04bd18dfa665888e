/*
 * Holds a tile for a RecyclerView and creates a CarouselTracker for that tile and its parent
 * section.
 */
package flipboard.gui.section.item

import androidx.recyclerview.widget.RecyclerView

import flipboard.service.Section

import sl.CarouselTracker

class TileViewHolder(
        tile: BaseTileView,
        parentSection: Section?
) : RecyclerView.ViewHolder(tile) {

    val tracker: CarouselTracker = CarouselTracker(tile, parentSection, "discovery_module_carousel")

}
