/*
 * Turns a Section's stream of feed items into the ordered list of pages (Group) that a flipping
 * view shows, and inserts ad pages, a favorite cover, loading pages and an end cover. restoreState
 * subscribes to section events through handleSectionEvents. New items collect in ungroupedItems,
 * and fillPages packs them into groups at the size given by setSize. Every assignment to groups
 * rebuilds groupedItems, clamps currentPage, posts notifyChanged to the main thread and may start
 * an ad fetch. Ad manager callbacks reach placeAd or placeFullPageAd through onAdLoaded. Most
 * mutators synchronize on the paginator, because events, background page filling and ad callbacks
 * arrive on different threads.
 */
package flipboard.gui.section

import android.graphics.Point
import android.os.Bundle
import android.util.Log

import androidx.collection.ArrayMap

import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.di.ConsentManager
import app.di.GdprManager

import core.R


import flipboard.activities.FlipboardActivity
import flipboard.app.flipping.FlipTracker
import flipboard.gui.ToastHelper
import flipboard.gui.board.BoardAds
import flipboard.gui.board.BoardUtils
import flipboard.gui.section.item.MraidAdItemView
import flipboard.model.FeedItem
import flipboard.model.FranchiseItem
import flipboard.model.toValidItem
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import flipboard.service.ItemMarker
import flipboard.service.ItemValidator
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.service.SectionLoadTracker
import flipboard.toolbox.usage.UsageEvent

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

import json.JsonUtil.fromJson
import json.JsonUtil.toJson

import metrics.EventMetrics

import rx.DefaultSubscriber

import app.cache.BrandSafetyChecker
import app.cache.Logger
import app.cache.RateHelper
import app.cache.logNonFatal
import util.bindTo
import util.observeOnMain
import util.subscribeOnBackground
import util.subscribeOnIo

import java.util.ArrayList

import kotlin.reflect.KProperty

/**
 * notifyChanged receives the whole groups list on the main thread after each change. getActivity
 * may return null: restoreState then does nothing, and MRAID ads are not built. suppressCover
 * drops section cover items as they arrive. inHomeCarousel makes fillPages build a favorite cover
 * before any other page. originalNavFrom and openSocialCard are only passed on when the
 * preselected item is opened.
 */
class Paginator(
    val section: Section,
    val notifyChanged: (List<Group>) -> Unit,
    private val suppressCover: Boolean,
    val getActivity: () -> FlipboardActivity?,
    private val inHomeCarousel: Boolean,
    val usageTracker: ItemCounter,
    private val originalNavFrom: String,
    private val openSocialCard: Boolean
) {

    /**
     * Page area size. It stays 0 until setSize is called, and fillPages builds no page while
     * either value is 0. The ad manager reads it lazily through its size supplier.
     */
    private var width: Int = 0
    private var height: Int = 0
    /**
     * Native ad waiting for a slot. placeAd clears it once the ad is placed or dropped. It is left
     * set when no slot exists yet, so later calls to placeAd retry it.
     */
    private var pendingAd: AdManager2.AdHolder? = null
    /**
     * Index of the shown page, set by onPageChanged. The groups setter keeps it in
     * 0..groups.size-1, and at 0 when there are no pages.
     */
    private var currentPage: Int = 0

    /**
     * Subscription to the section events made in restoreState. destroy disposes it.
     */
    private var fetchDisposable: Disposable? = null
    /**
     * Consent subscriptions made in restoreState. destroy sets this to null, so any later add
     * through ?. is skipped.
     */
    private var disposables: MutableList<Disposable>? = ArrayList()

    private var pagesDisposable: Disposable? = null

    /**
     * Single shared instances. Pages are found and removed by comparing against these exact
     * objects (contains, minus).
     */
    private val loadingGroup = GroupFactory.loadingGroup()
    private val coverGroup = GroupFactory.coverGroup()

    /**
     * Makes sure the preselected item is opened at most once.
     */
    private var preselectedShown: Boolean = false
    /**
     * Makes sure the end_of_feed usage event is sent at most once per paginator.
     */
    private var endOfFeedSent: Boolean = false

    /**
     * Gets createPageAfterCurrentGroup so it can add a page right after the current one. It is
     * reset when a fresh fetch starts.
     */
    val carouselController = CarouselController(section, ::createPageAfterCurrentGroup)

    /**
     * Becomes "cache" when the first cached item arrives through restoreState.
     */
    var fetchSource = "network"
        private set

    /**
     * No ads are fetched until this is true. Setting it to true calls maybeFetchAd through
     * ObservableFlag.
     */
    var entered: Boolean by ObservableFlag(false)

    /**
     * True means the next maybeFetchAd may start a fresh ad fetch. It is set again on restore and
     * on a fresh fetch, and cleared once a fetch starts.
     */
    private var adsNeedInit: Boolean by ObservableFlag(true)

    /**
     * Set when a fresh (not load-more) fetch starts while pages exist. The old pages stay visible,
     * fillPages builds from an empty list, and the new pages replace them only once at least one
     * page exists.
     */
    private var waitingForReset: Boolean = false

    /**
     * Items received but not yet on a page, in feed order. The setter keeps the first copy of each
     * repeat, so [a, b, a] becomes [a, b] and logs 1 duplicate.
     */
    private var ungroupedItems: List<FeedItem> = emptyList()
        @Synchronized set(value) {
            val deduped = value.distinct()
            val dupeCount = value.size - deduped.size
            if (dupeCount > 0) {
                logNonFatal(IllegalStateException("Duplicate ungrouped items in paginator"), "There were $dupeCount duplicate items. Section is ${section.remoteId}")
            }

            // Outside a reset, items already on a page are dropped unless they carry a flintAd.
            // For example, with b already grouped, [a, b] is stored as [a] and 1 rejected item is
            // logged.
            if (!waitingForReset) {
                // Items that are already grouped (and are not ads) are rejected
                val partitioned = deduped.groupByTo(ArrayMap<Boolean, MutableList<FeedItem>>()) { item ->
                    item.flintAd == null && groupedItems.contains(item)
                }
                val accepted: List<FeedItem> = partitioned[false] ?: emptyList()
                val rejected: List<FeedItem> = partitioned[true] ?: emptyList()

                if (rejected.isNotEmpty()) {
                    for (item in rejected) {
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.log("Duplicate item: ${toJson(item)}")
                        val flintAd = item.flintAd
                        if (flintAd != null) {
                            crashlytics.log("Ad for dupe: $flintAd")
                        }
                    }
                    logNonFatal(IllegalStateException("Ungrouped items in paginator that were already grouped"), "There were ${rejected.size} duplicate items. Section is ${section.remoteId}")
                }
                field = accepted
                return
            }
            // During a reset the current pages are about to be replaced, so no check is made
            // against them.
            field = deduped
        }

    /**
     * Every item on any page. It is rebuilt on each groups assignment and read by the
     * ungroupedItems setter and by the duplicate check for new items.
     */
    private var groupedItems: Set<FeedItem> = emptySet()

    var groups: List<Group> = emptyList()
        @Synchronized set(value) {
            groupedItems = value.flatMap { it.items }.toSet()
            field = value
            // Example: currentPage 7 with 5 new pages becomes 4. With 0 pages, coerceAtMost(-1)
            // gives -1, and coerceAtLeast(0) then makes it 0.
            currentPage = currentPage.coerceAtMost(value.size - 1).coerceAtLeast(0)
            // The posted block reads groups when it runs, so it passes the value current at that
            // moment.
            FlipboardManager.instance.runOnMainThread {
                notifyChanged(groups)
            }
            // A new page list may now hold the regular page that maybeFetchAd waits for.
            maybeFetchAd()
        }

    /**
     * The size lambda reads width and height at call time, so a later setSize is seen. Each loaded
     * ad goes to onAdLoaded.
     */
    val adManager: AdManager2 = AdManager2.createForSection(section.remoteId, { Point(width, height) }) { adHolder ->
        onAdLoaded(adHolder)
    }

    /**
     * Page lookahead threshold. maybeFetchMore wants at least max(itemsPerPage, 5) pages ahead,
     * and fillPages stops beyond max(itemsPerPage, 3). Example: range 3 and lookahead 2 give 6.
     */
    private val itemsPerPage: Int
        get() = BoardUtils.adInsertionRange() + BoardUtils.adLookahead() + 1

    /**
     * Inner class, so setValue can call maybeFetchAd. Any assignment of true triggers it, even
     * when the flag was already true. Assigning false only stores the value.
     */
    inner class ObservableFlag(private var value: Boolean) {
        operator fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
            return value
        }

        operator fun setValue(thisRef: Any, property: KProperty<*>, newValue: Boolean) {
            value = newValue
            if (newValue) {
                maybeFetchAd()
            }
        }
    }

    @Synchronized
    private fun placeAd() {
        // Does nothing without a pending ad, or when the holder has no ad.
        val adHolder = pendingAd ?: return
        val ad = adHolder.ad ?: return
        val contentItem = ad.item?.refersTo ?: ad.item

        // The slot is after both the current page and the manager's last content page, and at
        // least min_items_before_shown pages after the last ad. Example: currentPage 2 and
        // lastContentPageIndex 4 give 5. lastAdIndex 1 with min 3 also gives 5, so insertAt is 5.
        var insertAt = (currentPage.coerceAtLeast(adManager.lastContentPageIndex) + 1)
            .coerceAtLeast(adManager.lastAdIndex + ad.min_items_before_shown + 1)
        val log = AdManager2.log
        if (log.isEnabled) {
            Log.d(log.tag, "[AD-PLACING] Trying to place ad at "
                    + ad.min_items_before_shown + " items away from last ad. (currentPage=" + currentPage
                    + ", lastAdIndex=" + adManager.lastAdIndex
                    + ", insertIndex = " + insertAt
                    + ", grouped pages count = " + groups.size
                    + ", ungrouped items count = " + ungroupedItems.size + ")")
        }

        // No page exists at that index yet. pendingAd is kept, so a later call can place it after
        // more pages are built.
        if (insertAt >= groups.size) {
            if (log.isEnabled) {
                Log.d(log.tag, "Couldn't insert because there weren't enough non-ads yet :(")
            }
            return
        }
        val isBrandSafetyAd = BoardAds.isBrandSafetyAd(ad)
        if (log.isEnabled) {
            Log.d(log.tag, "(Is Brand Safety ad? $isBrandSafetyAd)")
        }

        // Scans from the back. After previous(), nextIndex() is the index of the page just
        // returned, which here is the last brand safe page.
        if (BoardUtils.isBrandSafetyEnabled() && isBrandSafetyAd) {
            // A brand safety ad may only be placed up to the last brand safe page
            val iterator = groups.listIterator(groups.size)
            var lastAdInsertionIndex = -1
            // Iterate from back to front to find the last brand safe page.
            while (iterator.hasPrevious()) {
                val group = iterator.previous()
                if (group.isBrandSafetyOk) {
                    lastAdInsertionIndex = iterator.nextIndex()
                    break
                }
            }
            // The allowed window is adInsertionRange pages ending at the last safe page. Example:
            // last safe 9 and range 3 give a window of 7..9. insertAt 10 is dropped, 5 moves to 7,
            // and 8 stays.
            val firstAdInsertionRangeIndex = lastAdInsertionIndex - BoardUtils.adInsertionRange() + 1
            if (lastAdInsertionIndex == -1 || insertAt > lastAdInsertionIndex) {
                if (log.isEnabled) {
                    Log.d(log.tag,
                        "> Drop Brand Safety ad(" + ad.ad_type + " - " + contentItem?.type + "), "
                                + "it wants to be inserted at index " + insertAt + " but lastAdInsertionIndex is " + lastAdInsertionIndex)
                }
                pendingAd = null
                // pendingAd is cleared first. The manager then learns of the drop together with
                // the current page and the page list.
                adManager.dropAd(adHolder, currentPage, groups)
                return
            }
            if (insertAt < firstAdInsertionRangeIndex) {
                if (log.isEnabled) {
                    Log.d(log.tag,
                        "> Brand Safety Ad insertion range position has changed, "
                                + "found first position in ad insertion range at " + firstAdInsertionRangeIndex)
                }
                insertAt = firstAdInsertionRangeIndex
            }
        }

        // Display ads get a page of their own and are marked seen. A companion page, if any, goes
        // right after the ad page.
        if (ad.item.isMraidFullBleed || (contentItem != null && (contentItem.isDfpCustomTemplateAd || contentItem.isStoryboardSection))) {
            // These are display ads.
            ItemMarker.markSeen(section, contentItem)
            val group = Group(section, GroupFactory.defaultTemplate(), ad.item, Group.PageType.REGULAR)
            // Each of these assignments runs the groups setter, including notifyChanged and
            // maybeFetchAd.
            groups = groups.toMutableList().also { it.add(insertAt, group) }
            pendingAd = null

            val companionAd = ad.dfp_companion_ad
            if (companionAd != null) {
                val companionGroup = GroupFactory.dfpCompanionGroup(section, companionAd.ad.item)
                groups = groups.toMutableList().also { it.add(insertAt + 1, companionGroup) }
            }
            if (log.isEnabled) {
                Log.d(log.tag, "FSA banner ad/direct native ad is placed at page index $insertAt")
            }
        } else {
            // These are native ads and promoted collections
            val groupAtInsertion = groups[insertAt]
            val itemsBeforeInsertion = groupAtInsertion.items
            val containsFollowDiscovery = itemsBeforeInsertion.any { it.type == "follow_discovery" }
            val canMergeIntoGroup = itemsBeforeInsertion.size <= 1 && itemsBeforeInsertion.none { it.isGroup } && groupAtInsertion.franchiseMeta == null
            val newPages: List<Group> = when {
                !ad.item.isGroup && canMergeIntoGroup && !containsFollowDiscovery -> {
                    // Merge the single native ad into the existing group if possible
                    val moreItems = itemsBeforeInsertion + listOf(ad.item)
                    // Lays out the old items plus the ad. Only when the factory puts more than one
                    // item on a page is the old page removed and replaced. Otherwise the ad gets
                    // its own page and the old page shifts after it.
                    val newGroup = GroupFactory.groupAndRemainder(section, moreItems, emptyList(), ArrayList(), width, height, false)
                    if (newGroup.first != null && newGroup.first!!.items.size > 1) {
                        groups = groups.toMutableList().apply {
                            removeAt(insertAt)
                        }
                        listOf(newGroup.first!!)
                    } else {
                        listOf(Group(section, GroupFactory.defaultTemplate(), ad.item, Group.PageType.REGULAR))
                    }
                }
                // Group ads expand into several pages, with an optional companion page appended
                // after them.
                ad.item.isGroup -> {
                    var pages = GroupFactory.groupsForItem(section, ad.item, emptyList(), width, height)
                    val companionAd = ad.dfp_companion_ad
                    if (companionAd != null) {
                        pages = pages + GroupFactory.dfpCompanionGroup(section, companionAd.ad.item)
                    }
                    pages
                }
                else -> listOf(Group(section, GroupFactory.defaultTemplate(), ad.item, Group.PageType.REGULAR))
            }

            // Inserting at insertAt pushes the page that was there after the new pages, unless the
            // merge branch removed it.
            groups = groups.toMutableList().apply {
                addAll(insertAt, newPages)
            }

            pendingAd = null

            if (log.isEnabled) {
                Log.d(log.tag, "native ad/promoted collection is placed at page index $insertAt ")
            }
        }
    }

    private val allItems: List<FeedItem>
        get() = if (waitingForReset) ungroupedItems else ungroupedItems.asSequence().withoutItemsIn(groups).toList()

    @Synchronized
    private fun onAdLoaded(adHolder: AdManager2.AdHolder) {
        if (logger().isEnabled) {
            Log.d(logger().tag, "Got ad: $adHolder.ad")
        }

        // The posted block takes the lock again, since the outer lock is released before the block
        // runs on the main thread.
        FlipboardManager.instance.runOnMainThread {
            synchronized(this@Paginator) {
                if (!adHolder.ad.isNative) {
                    if (logger().isEnabled) {
                        Log.d(logger().tag, "It's full page!")
                    }
                    if (AdManager2.log.isEnabled) {
                        Log.i(AdManager2.log.tag, "full page ad received with offset " + adHolder.ad.min_pages_before_shown)
                    }
                    // Full page ads are taken from the manager's queue by placeFullPageAd, not
                    // from this holder.
                    placeFullPageAd()
                } else {
                    // It's a native collection or item or an app store ad
                    if (logger().isEnabled) {
                        Log.d(logger().tag, "It's native!")
                    }
                    val user = FlipboardManager.instance.user
                    // Ads for muted items are ignored and leave pendingAd unchanged.
                    if (!user.isItemMuted(adHolder.ad.item, false)) {
                        // An ad still waiting is replaced by the new one. The overlap is only
                        // logged.
                        if (pendingAd != null) {
                            logNonFatal(
                                IllegalStateException("Trying to place a new ad when we still had an ad to place"),
                                "Existing ad is:\n " + toJson(pendingAd) + "\n\nNew ad is:\n" + toJson(adHolder.ad) + "\n\nSame: " + (pendingAd === adHolder))
                        }
                        val activity = getActivity()
                        // MRAID ads are bound into a new view first. pendingAd is set and placeAd
                        // is called only from onMraidViewLoaded, and the holder keeps the view.
                        if (activity != null && adHolder.ad.item != null && adHolder.ad.item.isMraidAd) {
                            // MRAID ads are placed once their view has loaded
                            val mraidView = MraidAdItemView(activity)
                            mraidView.onMraidViewLoaded = {
                                pendingAd = adHolder
                                placeAd()
                            }
                            mraidView.bind(null, section, adHolder.ad.item)
                            adHolder.mraidView = mraidView
                        } else {
                            // Not an MRAID ad, so it is ready to be placed immediately
                            pendingAd = adHolder
                            placeAd()
                        }
                    }
                }
            }
        }
    }

    @Synchronized
    private fun addGroupForAd(ad: AdManager2.AdHolder) {
        if (logger().isEnabled) {
            Log.d(logger().tag, "Adding the group on " + ad.ad.page + ", current page is " + currentPage)
        }
        // The ad's own page index is used as the insert position, so the page at that index and
        // everything after it shift back by one.
        val group = GroupFactory.groupForAd(section, ad)
        val mutableGroups = groups.toMutableList()
        mutableGroups.add(ad.ad.page, group)
        groups = mutableGroups
    }

    @Synchronized
    private fun replaceFirstGroup(forceToCreate: Boolean) {
        // Replaces page 0 with a favorite cover when one can be built, and changes nothing
        // otherwise. groups must not be empty, or the set at index 0 throws.
        val cover = createFavoriteCover(forceToCreate)
        if (cover != null) {
            val newGroups = groups.toMutableList().apply {
                this[0] = cover
            }
            groups = newGroups
        }
    }

    @Synchronized
    private fun maybeFetchMore(currentPage: Int) {
        val minPages = itemsPerPage.coerceAtLeast(5)

        // At the end of the feed, the loading page is removed and the end cover is appended once.
        if (section.reachedEnd) {
            if (groups.contains(loadingGroup)) {
                groups = groups - loadingGroup
            }
            if (groups.contains(coverGroup).not()) {
                groups = groups + coverGroup
            }
        } else if (ungroupedItems.size < 10 && groups.size - currentPage < minPages && section.hasMoreItems && !section.isSingleItemSection) {
            if (logger().isEnabled) {
                Log.d(logger().tag, "Fetching more")
            }
            SectionFetcher.fetchMore(section, false)
            // The loading page is added only if a fetch is actually running.
            if (section.isFetching) {
                addLoadingGroup()
            }
        }
    }

    private fun maybeFetchAd() {
        // With brand safety on and nothing buffered, ads wait so content pages come first.
        val prioritizeHeadlines = BoardUtils.isBrandSafetyEnabled() && ungroupedItems.isEmpty()
        if (entered && adsNeedInit && hasRegularPage() && !prioritizeHeadlines) {
            // While consent is pending, only pendingConsent is set. The consent listeners in
            // restoreState call this again once consent arrives.
            if (ConsentManager.shouldWaitForConsent()) {
                if (AdManager2.log.isEnabled) {
                    Log.d(AdManager2.log.tag, "[" + section.title + "] Waiting for CCPA consent to fetch ads")
                }
                adManager.pendingConsent = true
            } else if (GdprManager.needsConsentPrompt()) {
                if (AdManager2.log.isEnabled) {
                    Log.d(AdManager2.log.tag, "[" + section.title + "] Waiting for GDPR consent to fetch ads")
                }
                adManager.pendingConsent = true
            } else {
                // Starts fetching ads from zero offsets and clears any waiting ad. adsNeedInit is
                // set to false so later triggers do nothing until it is set again.
                adManager.fetchAds(0, 0, 0, null, groups)
                pendingAd = null
                adsNeedInit = false
            }
        }
    }

    @Synchronized
    private fun createFavoriteCover(forceToCreate: Boolean): Group? {
        val groupItems = ArrayList<FeedItem>()
        // Flattens ungrouped items. Regular groups expand into their children, which get
        // parentGroup set, and only insertable items are kept.
        val items = ungroupedItems.asSequence().flatMap { item ->
            if (item.isGroup && !item.isStoryBoard && !item.isDiscoMod) {
                groupItems.add(item)
                item.items?.forEach { child ->
                    child.parentGroup = item
                }
                item.items?.asSequence() ?: emptySequence()
            } else sequenceOf(item)
        }.filter { isInsertable(section, it) }.toList()

        // A social card counts only within the first three items, and it pairs with the first
        // regular item.
        val socialCard: FeedItem? = items.take(3).firstOrNull { item -> item.isDiscoMod }
        val firstRegularItem: FeedItem? = items.firstOrNull { item -> !item.isDiscoMod }

        val withSocialCard = socialCard != null && firstRegularItem != null

        // Without a social card, the cover takes three items, or only the first when fewer than
        // three exist. Example: [a, b] gives [a]. That returns null unless forceToCreate is set,
        // in which case a single-item cover with a is built.
        val coverItems: List<FeedItem> =
            if (socialCard != null && firstRegularItem != null) {
                listOf(firstRegularItem, socialCard)
            } else {
                val firstItems = items.take(3)
                if (firstItems.size < 3) firstItems.take(1) else firstItems
            }

        if (coverItems.size < 3 && !withSocialCard && !forceToCreate) {
            return null
        }

        val favoriteCover: Group
        // A forced cover with no items shows a placeholder post titled with the section title.
        // ungroupedItems is left unchanged.
        if (coverItems.isEmpty() && !withSocialCard) {
            val placeholder = FeedItem("post")
            placeholder.title = section.title
            favoriteCover = Group(section, FavoriteCoverTemplates.singleItemTemplate, mutableListOf(placeholder), Group.PageType.FAVORITE_COVER)
        } else {
            // Each flattened group is replaced in ungroupedItems by a JSON copy without the cover
            // items, so the original FeedItem is not changed. If the copy fails, the group stays
            // as it is.
            for (groupItem in groupItems) {
                // Replace the group with a copy that no longer holds the cover items
                val copiedItem = fromJson(toJson(groupItem), FeedItem::class.java)
                if (copiedItem != null) {
                    copiedItem.items = copiedItem.items?.filterNot { it in coverItems }
                    ungroupedItems = ungroupedItems.toMutableList().apply { set(indexOf(groupItem), copiedItem) }
                }
            }
            // Top-level cover items leave the buffer here. Child items were removed through the
            // group copies above.
            ungroupedItems = ungroupedItems - coverItems
            val template = when {
                withSocialCard -> FavoriteCoverTemplates.socialCardTemplate()
                coverItems.size == 3 -> FavoriteCoverTemplates.threeItemTemplate
                else -> FavoriteCoverTemplates.singleItemTemplate
            }
            favoriteCover = Group(section, template, coverItems.toMutableList(), Group.PageType.FAVORITE_COVER)
        }
        return favoriteCover
    }

    @Synchronized
    private fun placeFullPageAd() {
        // Needs an ad queued in the manager and a current page that lies inside groups.
        if (!adManager.hasFullPageAd()) {
            // No ads waiting
            return
        }

        if (currentPage < 0 || currentPage >= groups.size) {
            if (AdManager2.log.isEnabled) {
                Log.d(AdManager2.log.tag, "Index $currentPage is outside 0..${groups.size - 1}")
            }
            return
        }

        if (AdManager2.log.isEnabled) {
            Log.d(AdManager2.log.tag, "[AD-PLACING] Placing full page ad")
        }

        val nextAd = adManager.nextFullPageAd(currentPage, null, groups)
        val asset = nextAd?.asset
        // The ad is skipped when the manager returns none, when it has no asset, or when its page
        // lies beyond the end of groups.
        if (nextAd == null || asset == null || nextAd.ad.page > groups.size) {
            if (AdManager2.log.isEnabled) {
                Log.d(AdManager2.log.tag, "Ad was invalid :(")
            }
        } else {
            // Checks the page the ad would precede (index page) and the page before it. A failure
            // moves ad.page back by 2 or by 1 respectively.
            if (nextAd.brandSafetyKeys != null) {
                // Check the pages around the ad; an unsafe neighbour moves the ad further back
                val previousItems = groups.getOrNull(nextAd.ad.page - 1)?.items
                val nextItems = groups.getOrNull(nextAd.ad.page)?.items

                val nextSafety = nextItems?.let {
                    BrandSafetyChecker.checkItems(it, nextAd.ad, nextAd.brandSafetyKeys).doOnError {
                        nextAd.ad.page = nextAd.ad.page + 2
                    }
                }
                val prevSafety = previousItems?.let {
                    BrandSafetyChecker.checkItems(it, nextAd.ad, nextAd.brandSafetyKeys).doOnError {
                        nextAd.ad.page = nextAd.ad.page + 1
                    }
                }
                // On completion of both checks the ad is marked placed and its page added. On
                // error only the unsafe-position metric is sent and no page is added. takeUntil
                // cancels the checks once a flip starts, so no page is added then. doFinally
                // clears the placing flag in every one of these cases.
                Completable.merge(listOfNotNull(nextSafety, prevSafety)).toObservable<Unit>()
                    .subscribeOnIo()
                    .doOnComplete {
                        adManager.markAdPlaced(nextAd)
                        addGroupForAd(nextAd)
                    }
                    .doOnError {
                        nextAd.ad.metricValues?.ad_unsafe_position?.let { unsafePos ->
                            AdManager2.sendMetric(unsafePos, nextAd.ad, false, false)
                        }
                    }
                    .takeUntil(FlipTracker.flipEvents().filter { it.type == FlipTracker.EventType.FLIP_STARTED })
                    .doFinally {
                        adManager.setPlacingFullPageAd(false)
                    }
                    .subscribe(DefaultSubscriber())
            } else {
                // Without brand safety keys the page is added at once.
                addGroupForAd(nextAd)
            }
        }
    }

    @Synchronized
    private fun addUngroupedItem(item: FeedItem) {
        // Invalid items and suppressed section covers never enter the buffer.
        if (!ItemValidator.isValid(item)) {
            return
        }
        if (suppressCover && item.isSectionCover) {
            return
        }

        // Goes through the setter, so duplicates and already grouped items are filtered out.
        ungroupedItems = ungroupedItems + item

        // A pending native ad is retried first, then pages are built, then a full page ad is tried
        // against the new pages.
        placeAd()

        fillPages()
        placeFullPageAd()
    }

    /**
     * Returns true only when the loading page was appended, which happens only if it was not
     * already there.
     */
    fun addLoadingGroup(): Boolean {
        if (!groups.contains(loadingGroup)) {
            groups = groups + loadingGroup
            return true
        }
        return false
    }

    fun hasHomeCarouselCover(): Boolean {
        return groups.hasHomeCarouselCoverPage()
    }

    private fun List<Group>.hasHomeCarouselCoverPage(): Boolean {
        // A home carousel cover is a first page of type FAVORITE_COVER.
        return firstOrNull()?.pageType == Group.PageType.FAVORITE_COVER
    }

    fun hasRegularPage(): Boolean {
        return groups.any { p -> p.pageType == Group.PageType.REGULAR }
    }

    fun onPageChangedTo(index: Int) {
        if (logger().isEnabled) {
            Log.d(logger().tag, "Landed on page $index")
        }
        // The ad on the page is taken from the group's ad holder, then from the first item with a
        // flintAd, then from the franchise item's ad.
        groups.getOrNull(index)?.let { group ->
            val ad = group.ad?.ad ?: group.items.firstOrNull { it.flintAd != null }?.flintAd ?: group.franchiseMeta?.item?.flintAd
            if (logger().isEnabled) {
                Log.d(logger().tag, "Ad here: " + ad?.ad_id)
            }

            adManager.onPageShown(index, ad, group.items.size, getActivity(), null, groups) { seenAd ->
                usageTracker.onAdSeen(seenAd)
                // Full page ads keep their own page index. Native ads use the landed index.
                val contentPageIndex = if (!seenAd.isNative) {
                    seenAd.page // Full page ads carry their own page
                } else {
                    index // Native ads are on the landed page
                }

                // Example: a native ad seen at index 8, with lastAdIndex 3 and
                // min_items_before_shown 4, gives 4 pages since the last ad and a drift of 0.
                // lastAdIndex is read when the callback runs.
                val contentPagesSinceLastAd = contentPageIndex - adManager.lastAdIndex - 1

                val drift = contentPagesSinceLastAd - seenAd.min_items_before_shown

                EventMetrics.trackAdPlacement(section, contentPageIndex, seenAd.position - 1, drift, seenAd)
                seenAd.placementIndex = contentPageIndex
                seenAd.adDrift = drift
                seenAd.sectionId = section.remoteId

                // Debugging ad placement & drift
                if (AdManager2.log.isEnabled) {
                    Log.d(AdManager2.log.tag, "Ad placement usage event: Ad ${seenAd.position - 1} (${seenAd.ad_type} - ${seenAd.item?.type}) at index $contentPageIndex, " +
                            "contentPagesSinceLastAd: $contentPagesSinceLastAd, " +
                            " minPagesBeforeShown: ${seenAd.min_items_before_shown}, " +
                            "drift: $drift"
                    )
                }
            }
        }

        // Landing on a page may open room for a full page ad and for more pages.
        placeFullPageAd()
        fillPages()

        // Sent once, on landing on the last page with nothing buffered while the section is not
        // paginating.
        if (!endOfFeedSent && index == groups.size - 1 && ungroupedItems.isEmpty() && !section.isPaginating) {
            val usageEvent = EventMetrics.create(UsageEvent.EventCategory.general, UsageEvent.EventAction.end_of_feed, section)
            usageEvent.set(UsageEvent.CommonEventData.page_num, groups.size)
            if (section.feedType == "board" && section.meta.rootTopic != null) {
                usageEvent.set(UsageEvent.CommonEventData.section_id, section.meta.rootTopic)
            }
            usageEvent.set(UsageEvent.CommonEventData.method, if (section.needsTapToReload) "tap_to_reload" else "never_load_more")
            // number_items counts the user's non-temporary sections, and tap_count carries the
            // section's item count.
            usageEvent.set(UsageEvent.CommonEventData.number_items, FlipboardManager.instance.user.getSections().count { !it.isTemporary })
            usageEvent.set(UsageEvent.CommonEventData.tap_count, section.items.size)
            usageEvent.submit()
            endOfFeedSent = true
        }
    }

    @Synchronized
    private fun fillPages(minPages: Int = if (FlipboardManager.instance.isLargeScreen) 5 else 3) {
        // Numbered sections wait until enough items are buffered to fill the numbered template.
        if (!section.isSingleItemSection && section.meta.numbered && ungroupedItems.size < GroupFactory.numberedPageTemplate().numberOfItems) {
            return
        }

        // Works on a local list and assigns groups once at the end, so the setter's side effects
        // run at most once per call. During a reset it starts from an empty list.
        var mutableGroups: List<Group> = if (waitingForReset) emptyList() else groups

        // Stops when nothing is left, or when paginating with a regular page and few items
        // buffered or not yet entered, or when paginating with more than maxPagesAhead pages after
        // the current one. Example: maxPagesAhead 6, currentPage 2 and 9 pages give 7, which
        // stops. When not paginating, only an empty buffer stops.
        fun hasEnoughPages(): Boolean {
            val maxPagesAhead = itemsPerPage.coerceAtLeast(3)
            return allItems.isEmpty() ||
                    section.isPaginating && hasRegularPage() && (ungroupedItems.size < minPages || !entered) ||
                    section.isPaginating && mutableGroups.size - currentPage > maxPagesAhead
        }

        // A home carousel without a cover only tries to build the cover in this call. If no cover
        // can be built, nothing is added.
        if (inHomeCarousel && mutableGroups.hasHomeCarouselCoverPage().not()) {
            // we prioritize generating the cover if we haven't yet done it.
            if (width > 0 && height > 0) {
                val favoriteCover = createFavoriteCover(false)
                if (favoriteCover != null) {
                    mutableGroups = mutableGroups.toMutableList().apply { add(0, favoriteCover) }
                }
            }

        } else {
            while (!hasEnoughPages() && width > 0 && height > 0) {
                // first() cannot fail here, because hasEnoughPages returned false only with a
                // non-empty allItems.
                val item = allItems.first()
                val ad = item.flintAd
                val companionAds = ad?.companion_ads?.firstOrNull()
                // A companion ad shown outside the carousel with index -2 is appended at once,
                // before the item's page. Any other index appends it after the item's page. A DFP
                // companion replaces the latter.
                var companionAd: Group? = if (companionAds?.companion_ad != null && companionAds.isOutsideCarousel()) {
                    val companionGroup = GroupFactory.groupForAd(section, AdManager2.AdHolder(companionAds.companion_ad, ad!!.getBestAssetToDisplay(width, height, false)))
                    if (companionAds.index == -2) {
                        mutableGroups = mutableGroups + companionGroup
                        null
                    } else {
                        companionGroup
                    }
                } else {
                    null
                }
                val dfpCompanionAd = ad?.dfp_companion_ad
                if (dfpCompanionAd != null) {
                    companionAd = GroupFactory.dfpCompanionGroup(section, dfpCompanionAd.ad.item)
                }

                if (item.isGroup) {
                    // Regular groups split into pages laid out against the existing regular pages.
                    // Storyboards, disco modules and franchises shown as single items get one page
                    // each. Adding a real page drops the loading page.
                    if (!item.isStoryBoard && !item.isDiscoMod && !FranchiseItem.showAsSingleItem(item.groupType)) {
                        val currentRegularGroups = mutableGroups.filter { p -> p.pageType == Group.PageType.REGULAR }
                        val newGroups = GroupFactory.groupsForItem(section, item, currentRegularGroups, width, height)
                        mutableGroups = (mutableGroups + newGroups) - loadingGroup
                    } else {
                        val newGroup = Group(section, GroupFactory.defaultTemplate(), item, Group.PageType.REGULAR)
                        mutableGroups = (mutableGroups + newGroup) - loadingGroup
                    }
                    ungroupedItems = ungroupedItems - item
                } else {
                    // Only the first real page loses height for a modules bar or a sort bar. The
                    // modules bar wins when both apply.
                    val noLoadingOrCover = mutableGroups.filter { p -> p != loadingGroup && p != coverGroup }
                    val isFirstPage = noLoadingOrCover.isEmpty()
                    val needsToHaveSpaceForModulesBar = section.hasModulesBar && isFirstPage
                    val needsSpaceForSort = section.hasSortBar && isFirstPage
                    val heightForPage = when {
                        needsToHaveSpaceForModulesBar -> height - FlipboardManager.instance.resources.getDimensionPixelSize(R.dimen.modules_bar_height)
                        !needsSpaceForSort -> height
                        else -> height - FlipboardManager.instance.resources.getDimensionPixelSize(R.dimen.sort_bar_height)
                    }
                    val toGroup = allItems
                    val rem = ArrayList<FeedItem>()
                    val regGroups = mutableGroups.filter { p -> p.pageType == Group.PageType.REGULAR }
                    // Lays out from all pending items, not just this one, and removes from the
                    // buffer every item it placed.
                    val (page, placedItems) = GroupFactory.groupAndRemainder(section, toGroup, regGroups, rem, width, heightForPage, false)
                    if (page != null) {
                        mutableGroups = (mutableGroups + page) - loadingGroup
                    }
                    ungroupedItems = ungroupedItems - placedItems
                }
                if (companionAd != null) {
                    mutableGroups = mutableGroups + companionAd
                }
            }
        }

        // For single item sections with no items left to show, the end cover is moved to, or added
        // at, the end. This is skipped outside the home carousel when the section has its own
        // cover item and no regular page exists.
        if (section.isSingleItemSection) {
            val hasItems = !section.reachedEnd && section.items.any { item -> !item.isSectionCover }
            if (!hasItems) {
                val last = mutableGroups.lastOrNull()
                if (last != coverGroup) {
                    val hasSectionCover = !inHomeCarousel && section.items.any { item -> item.isSectionCover }
                    if (!hasSectionCover || mutableGroups.any { p -> p.pageType == Group.PageType.REGULAR }) {
                        val withoutCover = mutableGroups - coverGroup
                        mutableGroups = withoutCover + coverGroup
                    }
                }
            }
        }

        // The new pages replace the old ones only once at least one exists. Otherwise the reset
        // stays pending.
        if (waitingForReset) {
            if (mutableGroups.isNotEmpty()) {
                groups = mutableGroups
                waitingForReset = false
            }
        } else {
            // The identity check skips the setter's notify and ad fetch when no new list was
            // built.
            if (groups !== mutableGroups)
                groups = mutableGroups
        }
    }

    @Synchronized
    fun removeAdFromGroup(group: Group) {
        val itemIndex = groups.indexOf(group)
        // Only pages before the current page qualify, and never the page at the manager's last ad
        // index.
        val isAlreadyViewed = itemIndex >= 0 && itemIndex <= currentPage - 1
        val isCurrent = (itemIndex == adManager.lastAdIndex)

        if (isAlreadyViewed && !isCurrent) {
            if (group.items.any { it.isAdWithWebView }) {
                // This already viewed page holds a web view ad: remove the ad to avoid leaking it.
                FirebaseCrashlytics.getInstance().log("Removing ad after flipping away. Group has " + group.items.size + " items")
                // A page holding just the web view ad is removed. Otherwise it is rebuilt from the
                // remaining items with a template of matching size. Example: 3 items with one web
                // view ad use a 2-item template, or the page is removed if no such template
                // exists.
                if (group.items.size == 1) {
                    groups = groups - group
                } else {
                    // Remove the ad & try to create a new template supporting all items
                    val modifiedItems = group.items.filter { !it.isAdWithWebView }
                    val newTemplate = FlipboardManager.instance.pageTemplates.firstOrNull { it.numberOfItems == modifiedItems.size }
                    if (newTemplate == null) {
                        logNonFatal(IllegalStateException("Couldn't find template for group with ${modifiedItems.size} items"))
                        groups = groups - group
                    } else {
                        groups = groups.map {
                            if (it === group) {
                                Group(section, newTemplate, modifiedItems, group.pagebox, true, width, height, false)
                            } else {
                                it
                            }
                        }
                    }
                }
                // The web view ad holders are released after the page change.
                for (item in group.items) {
                    if (item.isAdWithWebView) {
                        item.adHolder?.let { BoardAds.release(it) }
                    }
                }
            }
        }
    }

    @Synchronized
    fun removeFranchiseById(id: String) {
        // Removes every page whose franchise item has this id, refills the pages and shows a
        // toast.
        groups = groups.filterNot {
            id == it.franchiseMeta?.item?.id
        }
        fillPages()
        getActivity()?.let {
            ToastHelper.showToast(it, it.getString(R.string.franchise_removed))
        }
    }

    fun saveState(): Bundle {
        // The section cache is updated on a background thread.
        FlipboardManager.instance.runInBackground {
            section.updateCache()
        }

        val bundle = Bundle()
        // Only regular and cover pages are saved, so loading, end cover and ad pages are rebuilt
        // rather than restored. Ungrouped items are saved by id.
        val filtered = groups.filter { group -> group.pageType == Group.PageType.REGULAR || group.pageType == Group.PageType.FAVORITE_COVER }
        bundle.putParcelableArrayList("grouped_items", ArrayList(filtered))

        val ungroupedItemIds = ungroupedItems.map { item -> item.id }
        bundle.putStringArrayList("ungrouped_item_ids", ArrayList(ungroupedItemIds))
        return bundle
    }

    fun onPageChanged(currentPage: Int) {
        // The order matters: more items may be fetched, the pending ad is retried against the new
        // position, and only then are pages refilled.
        this.currentPage = currentPage

        maybeFetchMore(currentPage)

        placeAd()

        // Add rating page.
        if (currentPage > 0 && RateHelper.shouldShowRatePage()) {
            val ratePage = FeedItem()
            ratePage.type = "synthetic-rate-me"
            ratePage.id = "synthethic-rate-me-" + System.currentTimeMillis()

            synchronized(this) {
                ungroupedItems = listOf(ratePage) + ungroupedItems
            }
            with(FlipboardManager.instance) {
                sharedPreferences.edit()
                    .putInt("rate_launch", launchCount)
                    .putLong("rate_time", System.currentTimeMillis())
                    .apply()
            }
        }

        // Example: with 10 pages and currentPage 8, 2 pages remain, so pages are filled.
        val remainingPages = groups.size - this.currentPage
        if (remainingPages <= 2) {
            fillPages()
        }
    }

    fun destroy() {
        if (logger().isEnabled) {
            Log.d(logger().tag, "Destroying paginator $this")
        }

        // Releases ad manager resources and web view ad holders, then disposes every subscription.
        adManager.destroy()
        groups.forEach { group ->
            group.items.filter { it.isAdWithWebView }.forEach { item ->
                item.adHolder?.let { BoardAds.release(it) }
            }
        }

        fetchDisposable?.dispose()
        fetchDisposable = null

        disposables?.forEach { it.dispose() }
        disposables = null

        pagesDisposable?.dispose()
        pagesDisposable = null
    }

    @Synchronized
    fun restoreState(bundle: Bundle?) {
        // Does nothing without an activity. Restored pages are kept only when their item count
        // matches their template.
        val activity = getActivity() ?: return
        val restoredGroups = bundle?.getParcelableArrayList<Group>("grouped_items")?.let { savedGroups ->
            section.prepareForRestore()
            savedGroups.filter { it.items.size == it.template.numberOfItems }
        }

        if (restoredGroups != null) {
            groups = restoredGroups

            // If we restored groups, let's restore the matching ungrouped items
            bundle?.getStringArrayList("ungrouped_item_ids")?.let { itemIds ->
                ungroupedItems = itemIds.mapNotNull(section::findItem)
            }
        } else {
            // Without saved pages, the list starts with just the loading page.
            groups = listOf(loadingGroup)
        }

        // Ads are fetched anew for the restored pages.
        adsNeedInit = true

        var cacheObservable: Observable<Section.SectionItemEvent> = section.eventBus.events()

        // This reads as (no bundle, not fetching and offline) or preferCachedItems.
        val shouldUseCachedSection = (bundle == null && !section.isFetching) && FlipboardManager.instance.networkManager.isConnected.not() || section.preferCachedItems
        if (shouldUseCachedSection) {
            if (logger().isEnabled) {
                Log.d(logger().tag, "Trying to use cached items")
            }
            // The filter runs after handling, so fetch start and finish events from the cache
            // still reach the handler. ignoreElements keeps cached events from being handled a
            // second time by the outer stream. They are merged with the section's events, which
            // never end.
            val existingItems = section.getExistingItems().handleSectionEvents().filter { it is Section.SectionItemEvent.NewItem }
            var isFirstItem = true
            cacheObservable = cacheObservable.mergeWith(existingItems.doOnNext {
                if (isFirstItem) {
                    isFirstItem = false
                    fetchSource = "cache"
                }
            }.ignoreElements().toObservable<Section.SectionItemEvent>())
        } else {
            // A fresh fetch starts only when nothing was restored.
            if (bundle == null) {
                SectionFetcher.fetch(section, true, false, 0)
            }
            if (logger().isEnabled) {
                Log.d(logger().tag, "Not using cached items")
            }
        }

        // Events are handled in doOnNext and the subscription is tied to the activity.
        fetchDisposable = cacheObservable.handleSectionEvents().bindTo(activity).subscribe()

        disposables?.add(ConsentManager.eventBus.events().bindTo(activity).observeOnMain()
            .doOnNext {
                // Fetches ads only if a fetch was held back for consent.
                if (adManager.pendingConsent) {
                    if (AdManager2.log.isEnabled) {
                        Log.d(AdManager2.log.tag, "[" + section.title + "] consent ready is called, fetch an Ad")
                    }
                    adManager.pendingConsent = false
                    maybeFetchAd()
                }
            }
            .doOnError { throwable -> logNonFatal(throwable, null) }
            .subscribe())

        disposables?.add(GdprManager.getConsentStringSubject().events().bindTo(activity).observeOnMain()
            .doOnNext {
                if (adManager.pendingConsent) {
                    if (AdManager2.log.isEnabled) {
                        Log.d(AdManager2.log.tag, "[" + section.title + "] GDPR consent ready is called, fetch an Ad")
                    }
                    maybeFetchAd()
                    adManager.pendingConsent = false
                }
            }
            .doOnError { throwable -> logNonFatal(throwable, null) }
            .subscribe())
    }

    /**
     * Each call has its own seenFetchStarted flag, so the cached stream and the live stream track
     * their fetch start separately.
     */
    private fun Observable<Section.SectionItemEvent>.handleSectionEvents(): Observable<Section.SectionItemEvent> {
        var seenFetchStarted = false
        return doOnNext { event ->
            if (logger().isEnabled) {
                Log.d(logger().tag, "Got event of type " + event.javaClass.simpleName + " for " + section.title)
            }
            if (event is Section.SectionItemEvent.ShowLoading) {
                addLoadingGroup()
            } else if (event is Section.SectionItemEvent.FetchStarted) {
                seenFetchStarted = true
                // On a fresh fetch, the reset flag is set before the buffer is cleared, so the
                // setter takes the reset branch.
                if (!event.isLoadMore) {
                    synchronized(this@Paginator) {
                        groups = groups - coverGroup
                        waitingForReset = hasRegularPage() || hasHomeCarouselCover()
                        carouselController.reset()
                        ungroupedItems = emptyList()
                        addLoadingGroup()
                        adsNeedInit = true
                    }
                } else {
                    addLoadingGroup()
                }
            } else if (event !is Section.SectionItemEvent.ItemUpdated) {
                if (event is Section.SectionItemEvent.NewItem) {
                    val newItem = event.item
                    // Items before a FetchStarted on this stream, hidden items and items whose
                    // source URL is already on a page are ignored. The URL check is skipped during
                    // a reset.
                    val alreadyGrouped = !waitingForReset && groupedItems.any { it.hasSameSourceUrl(newItem) }
                    if (seenFetchStarted && !section.isHidden(newItem) && !alreadyGrouped) {
                        addUngroupedItem(newItem)
                    }
                } else if (event is Section.SectionItemEvent.FetchFailed) {
                    // A failed fetch ends the reset, so the old pages stay.
                    waitingForReset = false
                } else if (event is Section.SectionItemEvent.FetchFinished) {
                    // When FetchStarted was missed, the whole section item list is taken at once.
                    // If the fetch is not load-more, pages are rebuilt from a loading page.
                    if (!seenFetchStarted) {
                        if (!event.isLoadMore) {
                            groups = listOf(loadingGroup)
                            adsNeedInit = true
                        }
                        ungroupedItems = section.items
                        if (logger().isEnabled) {
                            Log.d(logger().tag, "Paginating at the end, because we missed the fetch_started")
                        }
                        fillPages()
                    }
                    if (inHomeCarousel && !hasHomeCarouselCover() && !waitingForReset) {
                        // The cover is forced only when items are buffered.
                        replaceFirstGroup(ungroupedItems.isNotEmpty())
                    }
                    if (section.isSingleItemSection) {
                        // A single item section needs only one buffered item per page, and its
                        // loading page is removed.
                        fillPages(1)
                        if (groups.contains(loadingGroup)) {
                            groups = groups - loadingGroup
                        }
                    } else {
                        maybeFetchMore(currentPage)
                    }
                    val activity = getActivity()
                    val firstItem = section.items.firstOrNull()
                    val validItem = firstItem?.toValidItem()
                    // Opens the preselected first item once, posted to run later. A single item
                    // section holding one item then finishes the activity.
                    if (activity != null && validItem != null && firstItem.preselected && !preselectedShown) {
                        preselectedShown = true
                        FlipboardManager.instance.post {
                            ItemOpener.openItem(validItem, section, adManager.currentContentIndex,
                                activity = activity, wasPreselected = true, viewToAnimateFrom = null,
                                navFrom = originalNavFrom, openSocialCard = openSocialCard)
                            activity.overridePendingTransition(0, 0)
                            if (section.items.size == 1 && section.isSingleItemSection) {
                                activity.finish()
                            }
                        }
                    }
                } else if (event is Section.SectionItemEvent.ItemsReceived) {
                    SectionLoadTracker.onItemsLoaded(section.remoteId, section.remoteId, event.response, inHomeCarousel)
                }
            }
        }
    }

    fun setSize(width: Int, height: Int) {
        if (this.width != width || this.height != height) {
            this.width = width
            this.height = height
            // Runs only when the size changes. The completion of the empty observable runs
            // fillPages off the main thread, and sections that fill a single page need only one
            // buffered item.
            Observable.empty<Any>().subscribeOnBackground().doOnComplete {
                if (section.fillsSinglePage) {
                    fillPages(1)
                } else {
                    fillPages()
                }
            }.subscribe()
        }
    }

    @Synchronized
    fun createPageAfterCurrentGroup(insertedItem: FeedItem) {
        // Skip the ad pages that directly follow the current page
        var index = currentPage
        // Walks past ad pages and pages whose first item carries an ad. It stops at the first
        // other page, or at the end. Example: current 2, page 3 an ad page, page 4 a native ad and
        // page 5 regular give index 5.
        while (++index < groups.size) {
            if (groups[index].pageType == Group.PageType.AD) {
                continue
            }
            val flintAd = groups[index].items?.firstOrNull()?.flintAd
            if (flintAd == null) {
                break
            }
        }

        val newPage = Group(section, GroupFactory.defaultTemplate(), insertedItem, Group.PageType.REGULAR)
        groups = groups.toMutableList().apply { add(index, newPage) }
    }

    companion object {

        fun isInsertable(section: Section, item: FeedItem): Boolean {
            // Only posts, videos, storyboard sections and disco modules that are valid and not
            // hidden can go on a favorite cover.
            return (item.isPost || item.isVideo || item.isStoryboardSection || item.isDiscoMod) && ItemValidator.isValid(item) && !section.isHidden(item)
        }
    }
}

// Log tag of a logger, prefixed with its name unless it is the main logger.
private val Logger.tag: String
    get() = if (this === Logger.main) Logger.baseTag() else Logger.baseTag() + ": " + name
