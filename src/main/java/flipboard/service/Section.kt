package flipboard.service

import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.NglFeedConfig
import flipboard.model.SearchResultItem
import flipboard.model.TocSection
import events.EventBus
import flipboard.model.AdHints
import flipboard.model.FeedPage
import flipboard.model.SidebarGroup
import flipboard.model.ValidSectionLink
import json.JsonUtil
import io.reactivex.rxjava3.core.Observable
import java.io.File

/**
 * A feed the user can open (a topic, magazine, profile or board): its table-of-contents entry and
 * the items fetched for it.
 */
class Section(val tocSection: TocSection) {
    constructor(searchResultItem: SearchResultItem) : this(TocSection().apply {
        remoteid = searchResultItem.remoteid
        title = searchResultItem.title
    })

    val remoteId: String
        get() = tocSection.remoteid ?: ""

    val title: String?
        get() = tocSection.title

    val feedType: String?
        get() = tocSection.feedType

    /** The items fetched so far, newest first. */
    val items: MutableList<FeedItem> = ArrayList()

    companion object {
        const val TYPE_BOARD = "board"

        /** The section a link points to: the user's own when they have it, else a new one. */
        fun fromSectionLink(link: ValidSectionLink): Section =
            FlipboardManager.instance.user.findSection(link.remoteId) ?: Section(TocSection().apply {
                remoteid = link.remoteId
                title = link.title
                feedType = link.feedType
                service = link.service
                imageURL = link.imageURL
            })

        /** Whether two section ids name the same section, whether or not their parts are URL-encoded. */
        @JvmStatic
        fun sectionIdsMatch(first: String?, second: String?): Boolean =
            first != null && second != null && (first == second || android.net.Uri.decode(first) == android.net.Uri.decode(second))
    }

    /** A section made from a feed the app already has, e.g. one opened from a notification: it shows those items instead of fetching. */
    constructor(remoteId: String, feedType: String?, title: String?, items: List<FeedItem>, sidebar: List<SidebarGroup>?) :
        this(TocSection().apply {
            this.remoteid = remoteId
            this.feedType = feedType
            this.title = title
        }) {
        this.items.addAll(items)
        sidebarGroups = sidebar
        preferCachedItems = true
    }

    /** Related stories put into the feed after it was fetched (see SimilarArticleHandler). */
    val similarItems: MutableList<FeedItem> = ArrayList()

    var sidebarGroups: List<SidebarGroup>? = null

    /** What the server says about the section with its feed. */
    var meta: Meta = Meta()

    /** The events of this section's fetches, one item at a time (see SectionFetcher). */
    val eventBus = EventBus<SectionItemEvent>()

    /** The key that asks the server for the page after the items fetched so far. */
    @Volatile
    var pageKey: String? = null

    @Volatile
    var isFetching: Boolean = false

    /** The server has sent the last page. */
    @Volatile
    var reachedEnd: Boolean = false

    /** At least one fetch has finished. */
    @Volatile
    var isLoaded: Boolean = false

    /** The last fetch of a next page failed, so more items come only when the reader asks again. */
    @Volatile
    var needsTapToReload: Boolean = false

    /** Open with the items kept from last time instead of fetching. */
    var preferCachedItems: Boolean = false

    /** The user follows the section; other sections are only kept while they are open. */
    var isFollowed: Boolean = false

    /** Items the user hid from this feed. */
    val hiddenItemIds: MutableSet<String> = HashSet()

    var referringAdId: String? = null
    var referringAdType: String? = null
    var referringSectionId: String? = null
    var referringAdMetrics: Ad.MetricValues? = null

    /** Data added to the usage events of the section's visit. */
    var additionalUsage: Map<String, Any?>? = null

    val isTemporary: Boolean
        get() = !isFollowed

    /** Gets its items page by page and has pages left. */
    val isPaginating: Boolean
        get() = !reachedEnd

    val hasMoreItems: Boolean
        get() = !reachedEnd && pageKey != null

    /** A section of one item (a link opened on its own). */
    val isSingleItemSection: Boolean
        get() = meta.singleItem

    val fillsSinglePage: Boolean
        get() = isSingleItemSection

    val hasModulesBar: Boolean
        get() = meta.modulesBar

    val hasSortBar: Boolean
        get() = meta.sortBar

    fun findItem(id: String): FeedItem? = synchronized(items) { items.firstOrNull { it.id == id } }

    fun addItems(newItems: List<FeedItem>) {
        synchronized(items) { items.addAll(newItems) }
    }

    fun isHidden(item: FeedItem): Boolean = item.id in hiddenItemIds || FlipboardManager.instance.user.isItemMuted(item, false)

    private val cacheFile: File
        get() = File(File(FlipboardManager.instance.context.cacheDir, "sections"), remoteId.hashCode().toString(16) + ".json")

    /** Keeps the items and the next page's key on disk, for the next time the section opens. */
    fun updateCache() {
        val page = FeedPage().also {
            it.items = synchronized(items) { items.toList() }
            it.pageKey = pageKey
        }
        cacheFile.parentFile?.mkdirs()
        cacheFile.writeText(JsonUtil.toJson(page))
    }

    /** Takes the kept items back when the section has none, so that saved pages find them. */
    fun prepareForRestore() {
        if (items.isNotEmpty()) return
        val page = readCache() ?: return
        addItems(page.items.orEmpty())
        pageKey = page.pageKey
        reachedEnd = page.pageKey == null
    }

    private fun readCache(): FeedPage? =
        cacheFile.takeIf { it.exists() }?.let { JsonUtil.fromJson(it.readText(), FeedPage::class.java) }

    /** The kept items as a fetch's events, read when subscribed. */
    fun getExistingItems(): Observable<SectionItemEvent> = Observable.defer {
        prepareForRestore()
        val kept = synchronized(items) { items.toList() }
        Observable.just<SectionItemEvent>(SectionItemEvent.FetchStarted(false))
            .concatWith(Observable.fromIterable(kept.map { SectionItemEvent.NewItem(it) }))
            .concatWith(Observable.just(SectionItemEvent.FetchFinished(false)))
    }

    /** What the server says about a section with its feed. */
    class Meta {
        /** The content partner whose feed this is, when the server names one. */
        var partnerId: String? = null

        var adHints: AdHints? = null

        /** The items are a numbered list (e.g. "top 10"). */
        var numbered: Boolean = false

        /** A board's main topic. */
        var rootTopic: String? = null

        /** Items show a video icon and open without the "more stories" link. */
        var videoIcon: Boolean = false
        var magazineTarget: String? = null

        /** The feed is made for the user and changes on refresh. */
        var dynamicFeed: Boolean = false
        var singleItem: Boolean = false
        var modulesBar: Boolean = false
        var sortBar: Boolean = false

        /** The section's web address, for sharing. */
        var sourceURL: String? = null

        /** For a community group: whether the user is a member. */
        var isMember: Boolean = false

        /** Counts about the section (followers, ...). */
        var metrics: List<flipboard.model.Metric>? = null

        /** The section's title and kind, for a section opened by its id alone. */
        var title: String? = null
        var feedType: String? = null

        /** The sections a topic's subsections bar links to. */
        var subsections: List<flipboard.model.FeedSectionLink>? = null

        /** An invitation to the user to contribute to this magazine. */
        var invite: flipboard.model.Invite? = null
    }

    /** One step of a fetch of the section's items, as the pages see it. */
    sealed class SectionItemEvent {
        /** Show that items are coming. */
        object ShowLoading : SectionItemEvent()

        /** A fetch began; [isLoadMore] when it gets the next page, not the feed anew. */
        class FetchStarted(val isLoadMore: Boolean) : SectionItemEvent()

        /** The page as the server sent it. */
        class ItemsReceived(val response: FeedPage) : SectionItemEvent()

        class NewItem(val item: FeedItem) : SectionItemEvent()

        class ItemUpdated(val item: FeedItem) : SectionItemEvent()

        class FetchFailed(val isLoadMore: Boolean, val error: Throwable) : SectionItemEvent()

        class FetchFinished(val isLoadMore: Boolean) : SectionItemEvent()
    }

    /** The user follows this section (their own copy of it is followed). */
    fun isFollowedBy(user: User2): Boolean = user.findSection(remoteId)?.isFollowed == true

    /** The section's path on the server: its remote id (e.g. "auth/thanks/..."). */
    val path: String
        get() = remoteId

    /** The id that finds this section again (its remote id). */
    val sectionId: String
        get() = remoteId

    /** Whether the section is a topic (feedType "topic"). */
    fun isTopic(): Boolean = feedType == "topic"

    /** Opening the feed needs an account at another service (see FlipboardManager.requiresServiceLogin). */
    fun requiresLogin(): Boolean = FlipboardManager.instance.requiresServiceLogin(remoteId)

    /** One of the sections the user must keep following (see TocSection.required). */
    fun isRequired(): Boolean = tocSection.required

    /** Can go on the home screen: a whole feed (not one link) that is not there yet. */
    fun isPersonalizable(): Boolean =
        !isSingleItemSection && FlipboardManager.instance.user.favorites.none { it.remoteId == remoteId }

    /** A user's profile (feedType "profile"). */
    fun isProfile(): Boolean = feedType == "profile"

    /** The section's cover: its first item of type "sectionCover", if it has one. */
    fun coverItem(): FeedItem? = synchronized(items) { items.firstOrNull { it.isSectionCover } }

    /** What changed about the section itself (not its items), e.g. an invitation arrived. */
    sealed class SectionChange {
        /** The user was invited to contribute to this magazine. */
        class Invite(val invite: flipboard.model.Invite) : SectionChange()
    }

    /** Where [SectionChange]s are posted. */
    val sectionChanges = EventBus<SectionChange>()

    /** The section's changes from now on. */
    val sectionChangedObservable: wn.m_2<SectionChange>
        get() = sectionChanges.events()

    /** What a section tells its observers: [IN_PROGRESS] with whether a fetch runs (a Boolean), [EXCEPTION] with the fetch's error. */
    enum class Message { IN_PROGRESS, EXCEPTION }

    private val observers = HashMap<util.Observer<Section, Message, Any?>, io.reactivex.rxjava3.disposables.Disposable>()

    /** Tells [observer] about this section's fetches from now on: their start, failure and end (until [removeObserver]). */
    fun addObserver(observer: util.Observer<Section, Message, Any?>) = synchronized(observers) {
        if (observer !in observers) observers[observer] = eventBus.events().subscribe { event ->
            when (event) {
                is SectionItemEvent.FetchStarted -> observer.onMessage(this, Message.IN_PROGRESS, true)
                is SectionItemEvent.FetchFailed -> {
                    observer.onMessage(this, Message.EXCEPTION, event.error)
                    observer.onMessage(this, Message.IN_PROGRESS, false)
                }
                is SectionItemEvent.FetchFinished -> observer.onMessage(this, Message.IN_PROGRESS, false)
                else -> Unit
            }
        }
    }

    /** Stops telling [observer] (it may call this from its own [util.Observer.onMessage]). */
    fun removeObserver(observer: util.Observer<Section, Message, Any?>) {
        synchronized(observers) { observers.remove(observer) }?.dispose()
    }

    /** Whether the section has fetched (or kept) any items. */
    fun hasItems(): Boolean = synchronized(items) { items.isNotEmpty() }

    /** [refresh] true makes the section fetch anew when next opened instead of showing its kept items. */
    fun markForRefresh(refresh: Boolean) {
        preferCachedItems = !refresh
    }

    /** The id the section's feed is fetched by (its remote id). */
    fun feedId(): String = remoteId

    /** A section made from its parts, such as a magazine just created. */
    constructor(remoteId: String?, feedType: String?, title: String?, service: String?, imageUrl: String?, isPrivate: Boolean) :
        this(TocSection().also {
            it.remoteid = remoteId
            it.feedType = feedType
            it.title = title
            it.service = service
            it.imageURL = imageUrl
            it.isPrivate = isPrivate
        })

    /** A section made of one item (e.g. a status and its replies), to open the item's details. */
    constructor(item: FeedItem, primaryItem: FeedItem) : this(TocSection().apply {
        remoteid = primaryItem.detailSectionLink?.remoteid ?: "item/" + (primaryItem.id ?: item.id)
        title = primaryItem.title ?: item.title
        feedType = item.type
        service = primaryItem.service
    }) {
        items.add(item)
    }

    val service: String?
        get() = tocSection.service

    /** What the section is about. */
    class SectionInfo {
        var description: String? = null
    }

    val sectionInfo = SectionInfo()

    var feedConfig: NglFeedConfig? = null

    /** The id of the user the section belongs to (a profile). */
    var userId: String? = null

    var authorDisplayName: String? = null

    /** Whether the user blocked the section's owner. */
    var isBlocked: Boolean = false

    /** Set once an item was removed from the section (a magazine). */
    var isItemRemoved: Boolean = false

    val isGroup: Boolean
        get() = feedType == "group"

    val isCommunityGroup: Boolean
        get() = feedType == "community"

    /** The id to report the section under. */
    val sectionIdentifier: String
        get() = remoteId

    /** Whether [user] may follow the section: any section but the user's own profile. */
    fun canBeFollowedBy(user: User2): Boolean = remoteId.isNotEmpty() && userId != user.uid

    fun removeItem(item: FeedItem) {
        synchronized(items) { items.remove(item) }
    }

    /** Whether only its owner and contributors may see this section. */
    val isPrivate: Boolean
        get() = tocSection.isPrivate

    /** For a board: its board id. */
    val boardId: String?
        get() = tocSection.boardId

    /** Set when an invite to this (group) magazine was opened by a user who must make an account to accept it. */
    var needsAccountForInvite: Boolean = false

    /** The magazine's contributors, when the server sent them. */
    var contributors: List<flipboard.model.Magazine.Author>? = null

    /** Removes [contributor] from the magazine [magazineTarget] of this section; [callback] hears the outcome on the main thread. */
    fun removeContributor(magazineTarget: String, contributor: flipboard.model.Magazine.Author, callback: FlapClient.FlipboardCallback<Map<String, Any>>) {
        FlipboardManager.instance.flapClient.api.removeContributor(magazineTarget, contributor.userid)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.success) {
                    contributors = contributors?.filter { it.userid != contributor.userid }
                    callback.onSuccess(mapOf("result" to (result.result ?: "")))
                } else {
                    callback.onError(result.errormessage ?: "")
                }
            }, { callback.onError(it.message ?: "") })
    }

    /** The section's meta data under the name the home carousel uses ([meta]). */
    fun getInfo(): Meta = meta

    /** A board the user made (it has a board id), whose topics the user can edit. */
    fun isEditableBoard(): Boolean = isBoard() && boardId != null

    /** The user's "for you" feed (the cover stories, feedType "coverstories"). */
    fun isForYou(): Boolean = feedType == "coverstories"

    /** The user can customize what the section shows: the for-you feed, topics and boards. */
    fun isCustomizable(): Boolean = isForYou() || isTopic() || isBoard()
    /** Fetches the section's feed now, unless a fetch of it runs (the form the profile grid calls). */
    fun update() = SectionFetcher.fetch(this, false, false)

    /** The section's [type] metric (e.g. "follower") from its meta, now and again each time its feed arrives. */
    fun getMetric(type: String): wn.m_2<app.rx.OptionalValue<flipboard.model.Metric>> = wn.m_2(
        eventBus.events().filter { it is SectionItemEvent.ItemsReceived }.map { Unit }.startWithItem(Unit)
            .map { app.rx.OptionalValue(meta.metrics?.firstOrNull { it.type == type }) })
    /** Whether the section is a magazine (feedType "magazine"). */
    fun isMagazine(): Boolean = feedType == "magazine"

    /** Whether the section is a board (feedType "board"). */
    fun isBoard(): Boolean = feedType == TYPE_BOARD

    /** [isForYou] under the name the item menus use. */
    fun isCover(): Boolean = isForYou()

    /** Whether the section is a folder of sections (feedType "folder"). */
    fun isFolder(): Boolean = feedType == "folder"

    /** Whether the section is one of the app's special feeds (feedType "special"). */
    fun isSpecial(): Boolean = feedType == "special"
}
