/*
 * Chooses between two magazine-creation flows and builds analytics events for flips and create
 * taps. Both launch methods check the experimental new-creation setting on every call. When it is
 * on they show a GalleNexDialog under the fragment tag "CreateMag"; otherwise they start
 * CreateCustomMagazineActivity with all arguments. Flip events are assembled from a MagazineModel,
 * and the Magazine overload first converts through the toMagazineModel extension declared here.
 * The create-tap event is submitted at once, while flip events are returned to the caller
 * unsubmitted.
 */
package flipboard.gui.board

import analytics.AdUtil
import androidx.appcompat.app.AppCompatActivity
import app.cache.RemoteIds
import app.commentary.MagazineModel
import gallenex.GalleNexDialog
import flipboard.activities.FlipboardActivity
import gallenex.CreateCustomMagazineActivity
import flipboard.model.FeedItem
import flipboard.model.Magazine
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import settings2.ExperimentalSettingsFragment

object GalleNexNavigator {

    fun showGalleNex(activity: AppCompatActivity,
                           type: CreateCustomMagazineActivity.MagazineType,
                           isPromoted: Boolean,
                           navFrom: String,
                           tapCount: Int,
                           sectionId: String?,
                           targetId: String?,
                           feedItemId: String?,
                           sourceUrl: String?,
                           visibility: MagazineVisibility?) {
        // The dialog branch takes only the promotion flag, navFrom, target, section and
        // visibility; type, tapCount, feedItemId and sourceUrl are used only by the activity
        // branch.
        if (ExperimentalSettingsFragment.isNewMagazineCreationEnabled()) {
            GalleNexDialog.newInstance(addToHome = isPromoted,
                    navFrom = navFrom, requestCode = CreateCustomMagazineActivity.REQUEST_CODE,
                    rootTopicId = targetId, sectionId = sectionId,
                    prefillMagazineVisibility = visibility)
                    .show(activity.supportFragmentManager, "CreateMag")
        } else {
            CreateCustomMagazineActivity.start(activity, type,
                    isPromoted, navFrom,
                    tapCount, sectionId, targetId, feedItemId,
                    sourceUrl, visibility)
        }
    }

    /**
     * Same as showGalleNex, but the result goes to listener. Visibility defaults to public.
     */
    fun launchGalleNex(activity: FlipboardActivity,
                             type: CreateCustomMagazineActivity.MagazineType,
                             isPromoted: Boolean,
                             navFrom: String,
                             tapCount: Int,
                             sectionId: String? = null,
                             targetId: String? = null,
                             feedItemId: String? = null,
                             sourceUrl: String? = null,
                             visibility: MagazineVisibility? = MagazineVisibility.publicMagazine,
                             listener : FlipboardActivity.ActivityResultListener? = null) {
        // The listener is handed to whichever branch runs, either the dialog or startForResult.
        if (ExperimentalSettingsFragment.isNewMagazineCreationEnabled()) {
            GalleNexDialog.newInstance(addToHome = isPromoted,
                    navFrom = navFrom, requestCode = CreateCustomMagazineActivity.REQUEST_CODE,
                    rootTopicId = targetId, sectionId = sectionId,
                    prefillMagazineVisibility = visibility, activityResultListener = listener)
                    .show(activity.supportFragmentManager, "CreateMag")
        } else {
            CreateCustomMagazineActivity.startForResult(activity, type,
                    isPromoted, navFrom,
                    tapCount, sectionId, targetId,
                    feedItemId, sourceUrl, visibility, listener)
        }
    }

    fun createFlipUsageEvent(magazine: MagazineModel,
                             isPromotedItem: Boolean,
                             section: Section?,
                             feedItem: FeedItem,
                             navFrom: String,
                             filter: UsageEvent.Filter?,
                             hasCaption: Boolean,
                             mentionsSize: Int): UsageEvent {
        // The base item flip event is built from the section and feed item, and the magazine
        // fields below are layered on top of it.
        val usageEvent = AdUtil.createUsageEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.flip, section, feedItem, null, -1)
        val magazineId = RemoteIds.toMagazineId(magazine.remoteId)
        // Private magazines are tagged private_mag and all others public_mag; a null category is
        // sent as an empty string.
        usageEvent.set(UsageEvent.CommonEventData.type, if (magazine.isPrivate) UsageEvent.EventDataType.private_mag else UsageEvent.EventDataType.public_mag)
        usageEvent.set(UsageEvent.CommonEventData.magazine_name, magazine.title)
        usageEvent.set(UsageEvent.CommonEventData.magazine_category, if (magazine.category == null) "" else magazine.category)
        usageEvent.set(UsageEvent.CommonEventData.magazine_id, magazineId)
        usageEvent.set(UsageEvent.CommonEventData.refer_url, feedItem.referUrl)
        usageEvent.set(UsageEvent.CommonEventData.method, if (hasCaption) UsageEvent.EventDataMethod.with_caption else UsageEvent.EventDataMethod.without_caption)
        // The promoted flag is written only when true, so non-promoted flips carry no promoted
        // field at all.
        if (isPromotedItem) {
            usageEvent.set(UsageEvent.CommonEventData.promoted, true)
        }
        // A target id is recorded only when the flipped item is itself a section with section
        // data.
        if (feedItem.isSection && feedItem.section != null) {
            usageEvent.set(UsageEvent.CommonEventData.target_id, feedItem.section?.remoteid)
        }
        // number_items is the count of the current user's magazines when the event is built, not a
        // count of flipped items.
        usageEvent.set(UsageEvent.CommonEventData.number_items, FlipboardManager.instance.user.magazines.size)
        usageEvent.set(UsageEvent.CommonEventData.tap_count, mentionsSize)
        usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom)
        if (filter != null) {
            usageEvent.set(UsageEvent.CommonEventData.filter, filter)
        }
        // Besides building the event, this method reports the flip metric to AdManager2 for items
        // that carry metric values.
        val adMetricValues = feedItem.metricValues
        if (adMetricValues != null) {
            AdManager2.trackMetricValue(adMetricValues.flip, feedItem.flintAd, true, false)
        }
        // Default magazines get a type of "default_" plus their title, so a default magazine
        // titled Saved yields default_Saved.
        if (magazine.isDefault) {
            val magazineType = "default_" + magazine.title
            usageEvent.set(UsageEvent.CommonEventData.magazine_type, magazineType)
        }
        return usageEvent
    }

    fun createFlipUsageEventFromMagazine(magazine: Magazine,
                                         isPromotedItem: Boolean,
                                         section: Section?,
                                         feedItem: FeedItem,
                                         navFrom: String,
                                         filter: UsageEvent.Filter?,
                                         hasCaption: Boolean,
                                         mentionsSize: Int): UsageEvent {
        // Converts with toMagazineModel and delegates, so both overloads produce the same fields
        // for the same magazine data.
        return createFlipUsageEvent(magazine.toMagazineModel(),
                isPromotedItem,
                section,
                feedItem,
                navFrom,
                filter,
                hasCaption,
                mentionsSize)

    }

    fun trackCreateTap(sectionId: String?,
                       targetId: String?,
                       navFrom: String?) {
        // Built and submitted in one step with section, target, nav origin and the user's current
        // magazine count.
        val usageEvent = UsageEvent.create(UsageEvent.EventAction.tap_create, UsageEvent.EventCategory.magazine)
        usageEvent.set(UsageEvent.CommonEventData.section_id, sectionId)
        usageEvent.set(UsageEvent.CommonEventData.target_id, targetId)
        usageEvent.set(UsageEvent.CommonEventData.number_items, FlipboardManager.instance.user.magazines.size)
        usageEvent.set(UsageEvent.CommonEventData.nav_from, navFrom)
        usageEvent.submit()
    }

    /**
     * Maps a Magazine to a MagazineModel by position, so the argument order must match the
     * MagazineModel constructor. A null title, remote id or description becomes an empty string,
     * and the image falls back from the small image URL to imageURL.
     */
    fun Magazine.toMagazineModel() = MagazineModel(
            title ?: "",
            remoteid ?: "",
            service,
            magazineTarget,
            description ?: "",
            image?.smallURL ?: imageURL,
            magazineDateCreated,
            magazineDateLastPosted,
            magazineVisibility.key,
            magazineCategory,
            magazineIsDefault
    )
}
