/*
 * Defines one top-level logger named "home carousel pager".
 */
package flipboard.gui.board

import app.cache.Logger

val homeCarouselPager: Logger = Logger.create("home carousel pager")
