package flipboard.gui.board

import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** Usage events about magazines and boards: made, edited. */
object BoardUsageTracker {
    /**
     * A magazine was made ([success] 1) or making it failed (0), from [navFrom]; with its
     * visibility, description length, id and title when known.
     */
    fun trackMagazineCreate(
        visibility: MagazineVisibility,
        success: Int,
        navFrom: String?,
        descriptionLength: Int?,
        magazineId: String? = null,
        title: String? = null
    ) {
        UsageEvent.create(UsageEvent.EventAction.create, UsageEvent.EventCategory.magazine)
            .set(UsageEvent.CommonEventData.type, typeOf(visibility))
            .set(UsageEvent.CommonEventData.success, success)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.description_length, descriptionLength)
            .set(UsageEvent.CommonEventData.magazine_id, magazineId)
            .set(UsageEvent.CommonEventData.magazine_name, title)
            .submit()
    }

    /** The magazine of [section] was edited ([type] says what changed), with success 1 or 0. */
    fun trackMagazineEdit(
        section: Section,
        type: UsageEvent.EventDataType,
        method: UsageEvent.MethodEventData?,
        navFrom: String,
        success: Int
    ) {
        UsageEvent.create(UsageEvent.EventAction.edit, UsageEvent.EventCategory.magazine)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.type, type)
            .set(UsageEvent.CommonEventData.method, method)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.success, success)
            .submit()
    }

    private fun typeOf(visibility: MagazineVisibility) = when (visibility) {
        MagazineVisibility.privateMagazine -> UsageEvent.EventDataType.private_mag
        MagazineVisibility.publicMagazine -> UsageEvent.EventDataType.public_mag
    }
}
