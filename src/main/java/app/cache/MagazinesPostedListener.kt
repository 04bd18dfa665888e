/*
 * Reacts to a compose flow that flips an item into magazines. For each posted magazine it
 * refetches that magazine's section if the user already has it, marks the user as needing a
 * refresh and submits a flip usage event. It then tracks one flip metric for the item's ad. It can
 * also open magazine creation and hand the new magazine's id back.
 */
package app.cache

import app.commentary.PostedMagazine
import compose.FlipComposeListener
import flipboard.activities.FlipboardActivity
import gallenex.CreateCustomMagazineActivity
import flipboard.gui.board.GalleNexNavigator
import flipboard.model.FeedItem
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import flipboard.service.SectionFetcher
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * Fetches the sections of the magazines a user has posted to and submits
 * the flip usage for each of them.
 */
internal class MagazinesPostedListener(
        private val activity: FlipboardActivity,
        private val navFrom: String,
        private val source: String?,
        private val item: FeedItem,
        private val flag: Boolean,
        private val section: Section?,
        private val filter: UsageEvent.Filter?) : FlipComposeListener {

    override fun onCancel() {
        // Nothing to do here.
    }

    override fun onMagazinesPosted(magazinesPosted: List<PostedMagazine>, isContentFlipped: Boolean, flippedToTwitter: Int) {
        for (magazine in magazinesPosted) {
            val magazineSection = FlipboardManager.instance.user.findSection(magazine.id)
            // A magazine that the user has no local section for is not fetched, but still gets its
            // usage event.
            if (magazineSection != null) {
                SectionFetcher.fetch(magazineSection, false, false)
            }

            // Runs once per magazine, so with several magazines it repeats the same flag.
            FlipboardManager.instance.user.setNeedsRefresh(true)

            GalleNexNavigator.createFlipUsageEvent(magazine, flag, section, item, navFrom,
                    filter, isContentFlipped, flippedToTwitter)
                    .submit(true)
        }
        // Tracked once after the loop, however many magazines were posted, and even when the list
        // is empty.
        val flintAd = item.flintAd
        if (flintAd != null) {
            val metricValues = flintAd.metricValues
            if (metricValues != null) {
                AdManager2.trackMetricValue(metricValues.flip, flintAd, true, false)
            }
        }
    }

    override fun onGalleNex(onCreatedCallback: (String) -> Unit) {
        GalleNexNavigator.launchGalleNex(activity, CreateCustomMagazineActivity.MagazineType.MAGAZINE, false, navFrom, 0, sectionId = source, listener = { requestCode, _, data ->
            if (requestCode == 1338) {
                // Only results for request code 1338 reach the callback; a missing intent or
                // magazine_id extra throws on the non-null assertions.
                onCreatedCallback(data!!.getStringExtra("magazine_id")!!)
            }
        })
    }
}
