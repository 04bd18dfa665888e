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

    /** A tap on "invite contributor" of the magazine [remoteId]; [contributorId] is the invited user, if known. */
    @JvmStatic
    fun trackInviteContributorTap(action: UsageEvent.EventAction, remoteId: String, contributorId: String?, inviteLink: String, navFrom: String) {
        UsageEvent.create(action, UsageEvent.EventCategory.magazine)
            .set(UsageEvent.CommonEventData.section_id, remoteId)
            .set(UsageEvent.CommonEventData.target_id, contributorId)
            .set(UsageEvent.CommonEventData.url, inviteLink)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
    }

    /**
     * Runs [action] (e.g. adding [section] to the home screen) and counts it as [type] done by
     * [method] from [navFrom], with its outcome; [showConfirmation] also tells the user.
     */
    fun trackSectionAction(
        action: wn.m_2<Boolean>, activity: flipboard.activities.FlipboardActivity, navFrom: String,
        section: flipboard.service.Section, type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData,
        showConfirmation: Boolean = true
    ) {
        fun track(success: Int) = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.type, type)
            .set(UsageEvent.CommonEventData.method, method)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.success, success)
            .submit()
        action.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ done ->
                track(if (done) 1 else 0)
                if (showConfirmation && done) android.widget.Toast.makeText(activity, section.title ?: "", android.widget.Toast.LENGTH_SHORT).show()
            }, { track(0) })
    }

    /** Making a board of [type] from [navFrom] succeeded ([success] 1, with the board's [tocSection]) or failed (0). */
    fun form(type: String, success: Int, navFrom: String, tocSection: flipboard.model.TocSection? = null) {
        UsageEvent.create(UsageEvent.EventAction.create, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.type, type)
            .set(UsageEvent.CommonEventData.success, success)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .set(UsageEvent.CommonEventData.section_id, tocSection?.remoteid)
            .submit()
    }

    /** The board [section] was opened. */
    fun trackBoardOpened(section: Section) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.nav_from, "board")
            .submit()
    }

    /**
     * The overflow menu of the magazine [section] (the user's [magazine], when it is one of theirs)
     * was opened by [method] from [navFrom].
     */
    fun trackOverflowOpen(
        activity: android.app.Activity, section: Section, magazine: flipboard.model.Magazine?,
        method: UsageEvent.MethodEventData, navFrom: String
    ) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.magazine)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.magazine_id, magazine?.remoteid)
            .set(UsageEvent.CommonEventData.magazine_name, magazine?.title)
            .set(UsageEvent.CommonEventData.method, method)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
    }

    /** The same as [trackOverflowOpen]. */
    fun trackOverflow(activity: android.app.Activity, section: Section, magazine: flipboard.model.Magazine?, method: UsageEvent.MethodEventData, navFrom: String) =
        trackOverflowOpen(activity, section, magazine, method, navFrom)
    /** The "follow" entry of [magazine]'s tile menu: follows its [section] and records it ([method], [navFrom]). */
    fun followMagazine(activity: android.app.Activity, section: Section, magazine: flipboard.model.Magazine, method: UsageEvent.MethodEventData, navFrom: String) =
        BoardItemActions.followBoard(activity, section, method, navFrom)
}
