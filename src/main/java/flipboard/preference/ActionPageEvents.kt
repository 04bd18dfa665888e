package flipboard.preference

import flipboard.toolbox.usage.UsageEvent

/** The usage event of opening a settings entry that names its page ("action page", e.g. "537"). */
internal fun submitActionPageEvent(page: String?) {
    if (page.isNullOrEmpty()) return
    UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
        .set(UsageEvent.CommonEventData.type, "settings")
        .set(UsageEvent.CommonEventData.target_id, page)
        .submit()
}
