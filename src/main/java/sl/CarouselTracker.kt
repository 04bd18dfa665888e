package sl

import android.view.View
import flipboard.service.Section

/** What a carousel's tile is tracked under: the tile, the section the carousel is in and the carousel's name. */
class CarouselTracker(val tile: View, val section: Section?, val carouselName: String)
