/*
 * Inserts related articles into a section after a configured delay, for a given feed item.
 * insertSimilarArticles takes the item's section link remoteid, waits, and fetches related story
 * groups through getSimilarArticles. From each group list it drops muted items and items already
 * in the section, then passes the first remaining item on the main thread to insertSimilarItem.
 * That method adds the item's source domain to the section's ad unit kvs, calls the insert
 * handler, and records the item in insertedItems and section.similarItems, which later calls check
 * to avoid duplicates. A pending request lives in insertDisposable; a new call disposes the
 * previous one, and cancel(true) stops it.
 */
package flipboard.gui.section

import config.SimilarArticleConfig
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.isNotNullOrEmpty
import flipboard.toolbox.mapNotNull
import io.reactivex.rxjava3.disposables.Disposable
import json.fromJsonStreaming
import json.toIterable
import rx.DefaultSubscriber
import app.cache.Logger
import util.findAdUnit
import util.observeOnMain
import util.subscribeOnIo
import wn.m_2
import java.util.concurrent.TimeUnit

/**
 * Handles inserting similar articles into a section after a delay.
 */
class SimilarArticleHandler {
    private val logger = Logger.getOrCreate(SimilarArticleHandler::class.java.simpleName)
    /**
     * Items this handler has inserted, compared by FeedItem equality; only clearInsertedItems
     * empties it.
     */
    private val insertedItems = HashSet<FeedItem>()
    private val section: Section
    private val articleInsertHandler: (FeedItem) -> Unit

    private var insertDisposable: Disposable? = null

    /**
     * @param section section the similar articles are inserted into
     * @param articleInsertHandler method which inserts articles
     */
    constructor(section: Section, articleInsertHandler: (FeedItem) -> Unit) {
        this.section = section
        this.articleInsertHandler = articleInsertHandler
    }

    /**
     * AMP items are matched by sourceAMPURL and others by sourceURL, against both the loaded items
     * and earlier similar inserts; two null URLs count as a match.
     */
    private fun isAlreadyInSection(feedItem: FeedItem): Boolean {
        if (feedItem.isAMP) {
            if (section.items.any { it.sourceAMPURL == feedItem.sourceAMPURL }) {
                return true
            } else if (section.similarItems.any { it.sourceAMPURL == feedItem.sourceAMPURL }) {
                return true
            }
        } else {
            if (section.items.any { it.sourceURL == feedItem.sourceURL }) {
                return true
            } else if (section.similarItems.any { it.sourceURL == feedItem.sourceURL }) {
                return true
            }
        }
        return false
    }

    /**
     * Fetches the related stories for [remoteId] and emits the items of each group that has items.
     */
    private fun getSimilarArticles(remoteId: String) = FlipboardManager.instance.flapClient.api.getRelatedStories(remoteId)
            .subscribeOnIo()
            .O {
                m_2.W(fromJsonStreaming(it.byteStream(), FeedItem::class.java).toIterable())
            }.L {
                it.isGroup && it.items.isNotNullOrEmpty()
            }.mapNotNull {
                it.items
            }

    /**
     * Does nothing when shouldCancel is false.
     */
    fun cancel(shouldCancel: Boolean) {
        if (shouldCancel) {
            logger.debug("Canceling similar article insertion")
            insertDisposable?.dispose()
        }
    }

    fun insertSimilarArticles(feedItem: FeedItem) {
        val remoteId = feedItem.moreStoriesUserSectionLink?.remoteid
        if (remoteId.isNullOrEmpty()) {
            logger.debug("No provided section links to retrieve similar stories.")
            return
        }

        val delay = SimilarArticleConfig.insertDelaySeconds()
        // A negative delay turns insertion off, and a feed item already in insertedItems never
        // triggers another fetch.
        if (delay < 0 || isInserted(feedItem)) {
            return
        }
        // Dispose any earlier pending request so only the latest feed item's fetch can insert.
        insertDisposable?.dispose()
        insertDisposable = m_2.d0(remoteId)
                .p(delay, TimeUnit.SECONDS) // wait before fetching similar articles
                .O { getSimilarArticles(it) }
                .mapNotNull { itemList -> itemList.filterNot { item -> FlipboardManager.instance.user.isMuted(item, true) || isAlreadyInSection(item) }.firstOrNull() }
                .observeOnMain()
                .E(this::insertSimilarItem)
                .y { insertDisposable = null }
                .subscribeWith(DefaultSubscriber())
    }

    private fun insertSimilarItem(item: FeedItem) {
        val adHints = section.meta.adHints
        if (item.sourceDomain != null && adHints != null) {
            val adUnit = adHints.findAdUnit()
            val kvs = adUnit?.kvs
            if (adUnit != null && kvs != null) {
                // A missing or non-list source_domains value starts from an empty list; the domain
                // is added once, so ["a.com"] with "b.com" gives ["a.com", "b.com"], while "a.com"
                // again leaves it unchanged.
                val domains = (kvs["source_domains"] as? List<Any?>) ?: mutableListOf()
                val modifiedDomains = if (!domains.contains(item.sourceDomain)) domains + item.sourceDomain else domains
                // shallow copy the ad unit's kvs and set the updated domains list
                adUnit.kvs = kvs.toMutableMap().apply {
                    this["source_domains"] = modifiedDomains
                }
            }
        }
        logger.debug("Attempting to insert similar feed item: %s", item.title ?: "")
        // The handler runs before recording, so if it throws, the item is not marked as inserted.
        articleInsertHandler(item)
        insertedItems.add(item)
        // Adding to similarItems makes isAlreadyInSection reject this URL on later calls.
        section.similarItems.add(item)
    }

    /**
     * Lets the same feed items trigger insertion again; section.similarItems is left untouched.
     */
    fun clearInsertedItems() = insertedItems.clear()

    private fun isInserted(feedItem: FeedItem) = insertedItems.contains(feedItem)
}
