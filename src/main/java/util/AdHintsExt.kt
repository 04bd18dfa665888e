package util

import flipboard.model.AdHints

/** The ad unit that the section's ads are asked for under: the first one given. */
fun AdHints.findAdUnit(): AdHints.AdUnit? = adUnits?.firstOrNull()
