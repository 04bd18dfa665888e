package flipboard.service

import flipboard.model.FeedPage
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Fetches sections' feeds from the API server, page by page, and tells each section's
 * [Section.eventBus] what came: the fetch's start, each new item, its end or its failure.
 */
object SectionFetcher {
    private val running = HashMap<String, Disposable>()

    /**
     * Fetches the first page of [section]'s feed anew; its items replace the ones it had. A fetch
     * the user asked for ([userInitiated]) replaces one that is running; any other is dropped
     * while one runs. [itemLimit] above 0 asks for at most that many items.
     */
    @JvmOverloads
    fun fetch(section: Section, userInitiated: Boolean, newItemsFirst: Boolean, itemLimit: Int = 0) {
        start(section, loadMore = false, userInitiated = userInitiated, newItemsFirst = newItemsFirst, itemLimit = itemLimit)
    }

    /** Fetches the page after the items [section] has, when there is one and no fetch runs. */
    fun fetchMore(section: Section, userInitiated: Boolean) {
        if (!section.hasMoreItems) return
        start(section, loadMore = true, userInitiated = userInitiated, newItemsFirst = false, itemLimit = 0)
    }

    private fun start(section: Section, loadMore: Boolean, userInitiated: Boolean, newItemsFirst: Boolean, itemLimit: Int) {
        synchronized(running) {
            val current = running[section.remoteId]
            if (current != null && !current.isDisposed) {
                if (!userInitiated || loadMore) return
                current.dispose()
            }
            section.isFetching = true
            section.eventBus.post(Section.SectionItemEvent.FetchStarted(loadMore))
            val pageKey = if (loadMore) section.pageKey else null
            val limit = itemLimit.takeIf { it > 0 }
            running[section.remoteId] = FlipboardManager.instance.flapClient.api
                .sectionFeed(section.remoteId, pageKey, limit, newItemsFirst)
                .subscribeOn(Schedulers.io())
                .subscribe({ page -> onPage(section, page, loadMore) }, { error -> onError(section, error, loadMore) })
        }
    }

    private fun onPage(section: Section, page: FeedPage, loadMore: Boolean) {
        val items = page.items.orEmpty()
        synchronized(section.items) {
            if (!loadMore) section.items.clear()
            section.items.addAll(items)
        }
        page.meta?.let { meta ->
            section.meta = meta
            section.tocSection.apply { if (feedType == null) feedType = meta.feedType; if (title == null) title = meta.title }
            if (!loadMore) meta.invite?.let { section.sectionChanges.post(Section.SectionChange.Invite(it)) }
        }
        section.pageKey = page.pageKey
        section.reachedEnd = page.pageKey == null
        section.needsTapToReload = false
        section.eventBus.post(Section.SectionItemEvent.ItemsReceived(page))
        items.forEach { section.eventBus.post(Section.SectionItemEvent.NewItem(it)) }
        finish(section)
        section.isLoaded = true
        section.eventBus.post(Section.SectionItemEvent.FetchFinished(loadMore))
    }

    private fun onError(section: Section, error: Throwable, loadMore: Boolean) {
        if (loadMore) section.needsTapToReload = true
        finish(section)
        section.eventBus.post(Section.SectionItemEvent.FetchFailed(loadMore, error))
    }

    private fun finish(section: Section) {
        synchronized(running) {
            running.remove(section.remoteId)
            section.isFetching = false
        }
    }

    /**
     * The first-run form: fetches each of [sections] (as [fetch] does) after registering [observer]
     * on it, so that it hears each fetch's start, failure and end. The API fetches one feed per
     * request, so [allSectionIds] and [extraParams] of the batched form are not sent.
     */
    fun fetch(
        sections: List<Section>, userInitiated: Boolean, newItemsFirst: Boolean, itemLimit: Int,
        allSectionIds: List<String>, extraParams: Map<String, String>, observer: util.Observer<Section, Section.Message, Any?>
    ) {
        sections.forEach { it.addObserver(observer) }
        sections.forEach { fetch(it, userInitiated, newItemsFirst, itemLimit) }
    }
}
