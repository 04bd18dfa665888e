package flipboard.gui.section

import android.app.Activity
import flipboard.gui.board.BoardUsageTracker
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

// Opening boards and group magazines from the board flows: the section screen's forms that
// BoardUsageTracker's callers use (kept here, beside SectionLauncher, which they open through).

/** Opens the magazine [magazineSection] once a board on [rootTopicId] was linked to it (or that failed). */
fun BoardUsageTracker.openMagazineCreate(activity: Activity, magazineSection: Section, rootTopicId: String, navFrom: String) {
    SectionLauncher.fromTocSection(magazineSection.tocSection)
        .startSection(activity, navFrom, referrer = null, referrerDetail = rootTopicId)
}

/** Opens the board [section]. */
fun BoardUsageTracker.openBoard(activity: Activity, section: Section) {
    SectionLauncher.fromTocSection(section.tocSection).startSection(activity, "board")
}

/**
 * Opens [section] once [ready] emits (on the main thread), from [navFrom] with [type] and [method]
 * in its usage event; [finishActivity] closes [activity] after. A failed [ready] opens nothing.
 */
fun BoardUsageTracker.openSectionWhenReady(
    ready: wn.m_2<Section>, activity: Activity, navFrom: String, section: Section,
    type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData, referrerDetail: String, finishActivity: Boolean
) {
    ready.take(1).observeOn(AndroidSchedulers.mainThread()).subscribe({
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.type, type)
            .set(UsageEvent.CommonEventData.method, method)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
        SectionLauncher.fromTocSection(section.tocSection)
            .startSection(activity, navFrom, referrer = null, referrerDetail = referrerDetail)
        if (finishActivity) activity.finish()
    }, { })
}
