package flipboard.model.utils

import flipboard.model.FeedSectionLink
import flipboard.service.Section

/** Turns one model form into another. */
object ConversionHelper {
    /** A link to [section], of [feedType]. */
    @JvmStatic
    fun sectionToFeedSectionLink(section: Section, feedType: String?): FeedSectionLink = FeedSectionLink().apply {
        remoteid = section.remoteId
        title = section.title
        service = section.service
        this.feedType = feedType
        sourceURL = section.meta.sourceURL
    }
}
