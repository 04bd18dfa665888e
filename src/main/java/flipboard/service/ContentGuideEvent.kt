package flipboard.service

import flipboard.model.ContentDrawerListItemSection

/** The content guide: the sections the explore tab offers, in order. */
class ContentGuide {
    var sections: List<ContentDrawerListItemSection> = emptyList()
}

/** A (new) content guide was read. */
class ContentGuideEvent(val contentGuide: ContentGuide)
