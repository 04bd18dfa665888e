package flipboard.service

/** Fetches sections' feeds from the API server. */
object SectionFetcher {
}
