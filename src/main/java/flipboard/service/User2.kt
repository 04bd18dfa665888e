package flipboard.service

import events.EventBus
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.TocSection
import flipboard.model.UserState
import flipboard.toolbox.usage.UsageEvent

/**
 * The signed-in (or anonymous) user: their id and the sections they follow.
 */
class User2(val uid: String) {
    /** The sections the user follows or opened (an opened one is found again, but not followed). */
    private val sections = ArrayList<Section>()

    /** The sections the user follows, in order. */
    fun getSections(): List<Section> = sections.filter { it.isFollowed }

    fun findSection(remoteId: String): Section? = sections.firstOrNull { it.remoteId == remoteId }

    fun getSectionById(remoteId: String): Section? = findSection(remoteId)

    fun addSection(section: Section) {
        if (findSection(section.remoteId) == null) sections.add(section)
    }

    /** The user's accounts as the server sent them, the app's own ("flipboard") among them. */
    var myServices: List<flipboard.model.UserService> = emptyList()

    /** The user's magazines as the server sent them. */
    var magazines: List<flipboard.model.Magazine> = emptyList()

    /** The account of [service] (e.g. "flipboard"), or null when the user has none. */
    fun getAccount(service: String): Account? = myServices.firstOrNull { it.service == service }?.let { Account(it) }

    /** The same as [getAccount]. */
    fun findAccount(service: String): Account? = getAccount(service)

    /** No one is signed in (the user id is "0"). */
    fun isAnonymous(): Boolean = uid == "0"

    /** The username of the user's [service] account. */
    fun getUsernameForService(service: String): String? = getAccount(service)?.username

    /** Whether the user's own account is private. */
    val isPrivate: Boolean
        get() = myServices.firstOrNull { it.service == "flipboard" }?.privateAccount ?: false

    /** The user's id under its other name. */
    val id: String
        get() = uid

    /** How far the user's state is in step with the server. */
    enum class SyncStatus { SYNC_STARTED, SYNC_SUCCEEDED, SYNC_FAILED }

    /**
     * The user's sync state. The anonymous user is in step; a signed-in user made from a server
     * answer still has its account's follows to load ([sync]).
     */
    var syncStatus: SyncStatus = if (uid == "0") SyncStatus.SYNC_SUCCEEDED else SyncStatus.SYNC_STARTED
        private set

    private val syncListeners = ArrayList<(User2, SyncStatus, Any?) -> Unit>()

    /** Changes made on the device that the server has not been sent yet. */
    var pendingState: flipboard.model.UserState? = null

    /** Whether the user has changes the server has not seen. */
    var isDirty: Boolean = false

    private var upsyncHook: (() -> Boolean)? = null

    /** Whether the new-account details (name, username, bio) are still to be sent. */
    var unsavedAccountDetails: Boolean = false

    fun hasUnsavedAccountDetails(): Boolean = unsavedAccountDetails

    /** Runs before each upsync; it returns whether the upsync may go ahead. */
    fun setUpsyncHook(hook: () -> Boolean) {
        upsyncHook = hook
    }

    /** Sends [state] to the server; the stream gives the server's answer. */
    fun upsyncState(state: flipboard.model.UserState): wn.m_2<flipboard.model.FlapObjectResult> {
        if (upsyncHook?.invoke() == false) return wn.m_2.I()
        return wn.m_2(FlipboardManager.instance.flapClient.client.putUserState(json.JsonUtil.toJson(state)))
            .E { isDirty = false }
    }

    /** Tells [listener] (on the main thread) the user's sync state once it is settled. */
    fun addSyncListener(listener: (User2, SyncStatus, Any?) -> Unit) {
        FlipboardManager.instance.postOnMainThread {
            if (syncStatus == SyncStatus.SYNC_STARTED) syncListeners.add(listener) else listener(this, syncStatus, null)
        }
    }

    /**
     * Loads the account's follows from the server: each becomes a followed section and, as on a
     * new device, a home screen section; they are stored, then the sync listeners hear the outcome.
     */
    fun sync() {
        syncStatus = SyncStatus.SYNC_STARTED
        FlipboardManager.instance.flapClient.api.getFollows()
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ follows ->
                for (toc in follows.results) {
                    val section = findSection(toc.remoteid ?: continue) ?: Section(toc).also { addSection(it) }
                    section.isFollowed = true
                    if (favorites.none { it.remoteId == section.remoteId }) favorites.add(section)
                }
                saveSections()
                settleSync(SyncStatus.SYNC_SUCCEEDED)
            }, { settleSync(SyncStatus.SYNC_FAILED) })
    }

    private fun settleSync(status: SyncStatus) {
        syncStatus = status
        val listeners = syncListeners.toList()
        syncListeners.clear()
        listeners.forEach { it(this, status, null) }
    }

    /** Stores the user's id and accounts in the settings, so that they outlive the process. */
    fun saveChanges() {
        FlipboardManager.instance.sharedPreferences.edit()
            .putString("key_user_id", uid)
            .putString("key_user_services", json.JsonUtil.toJson(myServices))
            .apply()
    }
    /** The services (other than the app's own) the user has signed in to. */
    val serviceAccounts: MutableSet<String> = HashSet()

    /** Authors and items the user muted. */
    val mutedAuthorIds: MutableSet<String> = HashSet()

    /** Signed in to the service of a section id ("auth/SERVICE/..."), or to that service itself. */
    fun isLoggedInToService(sectionIdOrService: String): Boolean {
        val service = FlipboardManager.instance.serviceOfSection(sectionIdOrService) ?: sectionIdOrService
        return service == "flipboard" && !isAnonymous() || service in serviceAccounts
    }

    fun findSectionById(remoteId: String): Section? = findSection(remoteId)

    /** The user's section with this id, or a new one made from these facts (added to the user's sections when [followed]). */
    fun getOrCreateSection(remoteId: String, feedType: String?, title: String?, service: String?, imageUrl: String?, followed: Boolean): Section =
        findSection(remoteId) ?: findOrCreateSection(remoteId, feedType, title, service, imageUrl, followed).also { it.isFollowed = followed }

    /** Whether the user muted the item's author (or, with [checkReferred], the author of the item it refers to). */
    fun isMuted(item: FeedItem, checkReferred: Boolean): Boolean =
        item.authorSectionLink?.remoteid in mutedAuthorIds || checkReferred && item.refersTo?.let { isMuted(it, false) } == true

    fun isItemMuted(item: FeedItem, checkReferred: Boolean): Boolean = isMuted(item, checkReferred)

    /** Who the user is, for reports: uid, accounts and how many sections. */
    fun userInfo(): String = "uid=$uid, accounts=${myServices.map { it.service }}, sections=${sections.size}"

    /** Set when the user's sections and shares belong in the full app rather than this one. */
    var redirectToFullApp = false

    /** Whether links and shares go to the full app (or its store page) instead of this app. */
    fun redirectsToFlipboard(): Boolean = redirectToFullApp

    /** The sections on the home screen (the favorites), in order. */
    val favorites = ArrayList<Section>()

    /** The user's section [remoteId], or a new one (added to the user's sections when [add]). */
    fun findOrCreateSection(remoteId: String, feedType: String?, title: String?, service: String?, imageURL: String?, add: Boolean): Section =
        findSection(remoteId) ?: Section(TocSection().also {
            it.remoteid = remoteId
            it.feedType = feedType
            it.title = title
            it.service = service
            it.imageURL = imageURL
        }).also { if (add) addSection(it) }

    /**
     * Follows [section] (from [navFrom]); [notify] and [save] say whether listeners hear of it and
     * whether this is the last of a batch; [onAdded] runs once it is in the user's sections.
     */
    fun addSection(section: Section?, notify: Boolean, save: Boolean, navFrom: String, referrer: String?, onAdded: (() -> Unit)?) {
        if (section == null) return
        followSection(section, notify, save, navFrom, null, null, null, referrer)
        onAdded?.invoke()
    }

    /** The language of the consent message: the app's display language (e.g. "fr"). */
    val consentLanguage: String
        get() = java.util.Locale.getDefault().language

    /** Whether the consent message's own language (English) is already the user's, so none need be set. */
    val isConsentLanguageSet: Boolean
        get() = consentLanguage == java.util.Locale.ENGLISH.language

    /**
     * Keeps the followed sections (their table-of-contents entries, in order) in the settings, under
     * "key_user_sections", and the home screen's ones ([favorites]) by id under "key_user_favorites".
     */
    fun saveSections() {
        FlipboardManager.instance.sharedPreferences.edit()
            .putString("key_user_sections", json.JsonUtil.toJson(getSections().map { it.tocSection }))
            .putString("key_user_favorites", json.JsonUtil.toJson(favorites.map { it.remoteId }))
            .apply()
    }

    private val home: Section by lazy {
        Section(TocSection().also {
            it.remoteid = "auth/flipboard/coverstories"
            it.feedType = "coverstories"
            it.service = "flipboard"
        })
    }

    /** The user's home feed (cover stories): their own section of it when they follow it. */
    fun homeSection(): Section = findSection(home.remoteId) ?: home

    /** Other people's magazines the user contributes to. */
    var contributorMagazines: List<flipboard.model.Magazine> = emptyList()

    /** Adds a magazine the user made (in place of a copy with the same id). */
    fun addMagazine(magazine: flipboard.model.Magazine) {
        magazines = magazines.filter { it.remoteid != magazine.remoteid } + magazine
    }

    /** Puts an edited magazine in place of the user's copy with the same id. */
    fun updateMagazine(magazine: flipboard.model.Magazine) {
        magazines = if (magazines.any { it.remoteid == magazine.remoteid }) {
            magazines.map { if (it.remoteid == magazine.remoteid) magazine else it }
        } else {
            magazines + magazine
        }
    }

    /** The ids of the authors the user muted. */
    val mutedAuthors: List<String>
        get() = mutedAuthorIds.toList()

    /** The account of the app's own service, or null for the anonymous user. */
    fun getPrimaryAccount(): Account? = getAccount("flipboard")

    /** How many authors the user muted. */
    fun getMuteInfo(): MuteInfo = MuteInfo(MuteInfo.State(mutedAuthorIds.size))

    /** The content guide's edition changed: the user's sections are fetched again, in the new edition. */
    fun onEditionChanged() {
        for (section in sections) {
            section.isLoaded = false
            section.reachedEnd = false
            section.pageKey = null
        }
    }

    /**
     * Which push notifications the user gets, by setting id: the saved choices, else every
     * setting of the config on. Null for the anonymous user, who gets none.
     */
    fun getPushNotificationSubscriptions(): MutableMap<String, Boolean>? {
        if (isAnonymous()) return null
        val saved = FlipboardManager.instance.sharedPreferences.getString(KEY_PUSH_SUBSCRIPTIONS, null)
            ?.let { json.JsonUtil.parseBytesWithType<Map<String, Boolean>>(it.toByteArray(), json.TypeToken<Map<String, Boolean>>().type) }
        if (saved != null) return HashMap(saved)
        val grouped = configSetting.getPushNotificationSettingsGrouped() ?: return HashMap()
        return grouped.groups.values.flatten().associateWithTo(HashMap()) { true }
    }

    /** Saves the user's push-notification choices ([getPushNotificationSubscriptions]). */
    fun savePushNotificationSubscriptions(subscriptions: Map<String, Boolean>?) {
        val editor = FlipboardManager.instance.sharedPreferences.edit()
        if (subscriptions == null) editor.remove(KEY_PUSH_SUBSCRIPTIONS) else editor.putString(KEY_PUSH_SUBSCRIPTIONS, json.JsonUtil.toJson(subscriptions))
        editor.apply()
    }

    /** Where the user's push-notification choices are kept. */
    private val KEY_PUSH_SUBSCRIPTIONS = "pref_key_push_notification_subscriptions"

    /** The section links the user removed from their feed. */
    val removedSectionLinks: MutableList<FeedSectionLink> = ArrayList()

    /** Removes the link from the user's feed: it is remembered as removed and its section is dropped. */
    fun removeSectionLink(link: FeedSectionLink) {
        removedSectionLinks.add(link)
        sections.removeAll { it.remoteId == link.remoteid }
    }

    /** Whether the user reads through the briefing app. */
    var isBriefingPlus: Boolean = false

    /** The authors whose items and comments the user doesn't want to see, as they were muted. */
    val mutedTargetAuthors: MutableList<UserState.TargetAuthor> = ArrayList()

    /** Mutes these authors (each once), keeps and sends the change, and tells the listeners. */
    fun muteAuthors(authors: List<UserState.TargetAuthor>) {
        for (author in authors) {
            if (mutedTargetAuthors.none { it.authorID == author.authorID && it.serviceName == author.serviceName }) mutedTargetAuthors.add(author)
            author.authorID?.let { mutedAuthorIds.add(it) }
        }
        saveMutes()
        statusEvents.post(StatusEvent(StatusType.MUTED_AUTHORS, authors))
    }

    /** The muted authors ([mutedAuthorIds]) as the user's state holds them. */
    private fun mutedAuthorList(): MutableList<UserState.MutedAuthor> = mutedAuthorIds.mapTo(ArrayList()) { id ->
        val known = mutedTargetAuthors.firstOrNull { it.authorID == id }
        UserState.MutedAuthor().apply {
            authorID = id
            authorUsername = known?.authorUsername
            authorDisplayName = known?.authorDisplayName
            serviceName = known?.serviceName
        }
    }

    /** Keeps the muted authors ([mutedAuthorIds], changed) in the settings and sends them to the server in the user's [state]. */
    fun saveMutes() {
        mutedTargetAuthors.retainAll { it.authorID in mutedAuthorIds }
        FlipboardManager.instance.sharedPreferences.edit().putString(KEY_MUTED_AUTHORS, json.JsonUtil.toJson(mutedAuthorList())).apply()
        upsyncState(state).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe({ }, { })
    }

    /**
     * Follows [section] from [from] on the server: it joins the user's sections, which are stored
     * when [save], and the listeners are told when [notify]. The other values (ad tracking) are
     * taken in the callers' form.
     */
    fun followSection(section: Section, notify: Boolean, save: Boolean, from: String?, adMetric: String?, ad: Any?, filter: Any?, extra: Any?) {
        section.isFollowed = true
        // An opened copy of it that the user already has is followed too.
        findSection(section.remoteId)?.isFollowed = true
        addSection(section)
        sendToServer(FlipboardManager.instance.flapClient.api.follow(section.remoteId, section.title))
        if (save) saveSections()
        eventBus.post(FollowingChanged(this, section))
        if (notify) statusEvents.post(StatusEvent(StatusType.FOLLOWED_SECTION, section))
    }

    /** Whether the user has liked or flipped anything yet. */
    var likedAny: Boolean = false
        private set
    var flippedAny: Boolean = false
        private set

    fun setHasLiked(liked: Boolean) {
        if (liked) likedAny = true
    }

    fun setHasFlipped(flipped: Boolean) {
        if (flipped) flippedAny = true
    }

    /** The items the user hid. */
    val hiddenItems: MutableList<FeedItem> = ArrayList()

    fun hideItem(item: FeedItem) {
        hiddenItems.add(item)
        itemEvents.post(ItemHiddenEvent(item))
    }

    /** Whether the user's magazines are to be fetched again. */
    var magazinesNeedRefresh: Boolean = false
        private set

    fun setNeedsRefresh(refresh: Boolean) {
        magazinesNeedRefresh = refresh
    }

    /** What happened to the user's state. */
    enum class StatusType { FLAGGED_ITEM, MUTED_AUTHORS, FOLLOWED_SECTION }

    class StatusEvent(val type: StatusType, val subject: Any?)

    /** The process's one bus of these events, so that a screen opened before a sign-in still hears the new user. */
    val statusEvents: EventBus<StatusEvent>
        get() = processStatusEvents

    /** What happened to an item of the user's feeds. */
    open class ItemEvent(val item: FeedItem)

    class ItemHiddenEvent(item: FeedItem) : ItemEvent(item)

    /** An item was removed from a magazine; [messageRes] is the text to tell the user. */
    class ItemRemovedEvent(item: FeedItem, val messageRes: Int) : ItemEvent(item)

    /** The process's one bus of these events (see [statusEvents]). */
    val itemEvents: EventBus<ItemEvent>
        get() = processItemEvents

    /** The user's state as the server keeps it (the sections they follow and the authors they muted), e.g. for a bug report. */
    val state: flipboard.model.UserState
        get() = flipboard.model.UserState().apply {
            data = flipboard.model.UserState.Data().apply {
                tocSections = getSections().map { it.tocSection }.toMutableList()
                mutedAuthors = mutedAuthorList()
            }
        }

    /** Stops following [section] on the server: it leaves the user's sections and the home screen (stored when [save]; ad data as above). */
    fun unfollowSection(section: Section, save: Boolean, from: String, unsubscribedEventData: String?, ad: flipboard.model.Ad?) {
        sections.removeAll { it.remoteId == section.remoteId }
        favorites.removeAll { it.remoteId == section.remoteId }
        section.isFollowed = false
        sendToServer(FlipboardManager.instance.flapClient.api.unfollow(section.remoteId))
        if (save) saveSections()
        eventBus.post(FollowingChanged(this, section))
        UsageEvent.create(UsageEvent.EventAction.unsubscribe, UsageEvent.EventCategory.section, from)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .submit()
    }

    /** Sends a follow change to the server in the background; the local change stands whatever it answers. */
    private fun sendToServer(request: wn.m_2<flipboard.model.FlapObjectResult>) {
        request.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe({ }, { })
    }

    /** The user asked to unfollow [section] (before confirming); counted as a tap. */
    fun onUnfollowClicked(section: Section) {
        UsageEvent.create(UsageEvent.EventAction.tap_unfollow, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .submit()
    }

    /** Signed in to the paid briefing service (an account of the service "briefingplus"). */
    fun hasBriefingPlusAccount(): Boolean = getAccount("briefingplus") != null

    companion object {
        /** The events about users' sections: follows, creations, removals. */
        @JvmField
        val eventBus = EventBus<SectionEvent>()

        private val processStatusEvents = EventBus<StatusEvent>()
        private val processItemEvents = EventBus<ItemEvent>()
        private const val KEY_MUTED_AUTHORS = "key_user_muted_authors"

        /** The user that [saveChanges], [saveSections] and [saveMutes] stored in [prefs] (in step), or the anonymous user when none is. */
        fun restore(prefs: android.content.SharedPreferences): User2 = User2(prefs.getString("key_user_id", null) ?: "0").apply {
            syncStatus = SyncStatus.SYNC_SUCCEEDED
            prefs.getString("key_user_services", null)?.let {
                myServices = json.JsonUtil.listFromJson(it, json.TypeToken<List<flipboard.model.UserService>>())
            }
            prefs.getString("key_user_sections", null)?.let {
                json.JsonUtil.listFromJson(it, json.TypeToken<List<TocSection>>()).forEach { toc -> addSection(Section(toc).apply { isFollowed = true }) }
            }
            prefs.getString("key_user_favorites", null)?.let {
                json.JsonUtil.listFromJson(it, json.TypeToken<List<String>>()).mapNotNullTo(favorites) { id -> findSection(id) }
            }
            prefs.getString(KEY_MUTED_AUTHORS, null)?.let {
                mutedTargetAuthors.addAll(json.JsonUtil.listFromJson(it, json.TypeToken<List<UserState.MutedAuthor>>()))
                mutedTargetAuthors.mapNotNullTo(mutedAuthorIds) { author -> author.authorID }
            }
        }
    }

    /** How many of the user's notifications are unread. */
    var unreadNotificationCount: Int = 0

    /**
     * Follows [section] as the follow button asks: [subscribe] tells listeners, [followOrSave]
     * stores it; then [tryShowPersonalizeSheet] may offer the section's personalization.
     */
    fun followSection(
        section: Section, subscribe: Boolean, followOrSave: Boolean, from: String?, subscribedEventData: Any?,
        ad: Any?, feedId: String?, tryShowPersonalizeSheet: (Section) -> Unit
    ) {
        followSection(section, subscribe, followOrSave, from, null, ad, null, subscribedEventData)
        tryShowPersonalizeSheet(section)
    }

    /** The user's own or contributed-to magazine with the section id or magazine target [remoteId], or null. */
    fun findMagazine(remoteId: String?): flipboard.model.Magazine? = (magazines + contributorMagazines).find { it.remoteid == remoteId || it.magazineTarget == remoteId }

    /** Fetches the user's magazines (own and contributed to) anew in the background; on failure they stay marked for refresh. */
    fun refreshMagazines() {
        setNeedsRefresh(true)
        FlipboardManager.instance.flapClient.api.getMagazines().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
            { magazines = it.magazines; contributorMagazines = it.contributorMagazines; setNeedsRefresh(false) }, { })
    }

    /** Called when first launch ends outside the first-launch screens: what the user had then is fetched again. */
    fun onFirstLaunchEnded() = setNeedsRefresh(true)

    /** Whether [section] is the user's own: their profile or board, or a magazine they made. */
    fun ownsSection(section: Section): Boolean = section.userId == uid || magazines.any { it.remoteid == section.remoteId }
    /** Whether the config turned following sections off. */
    fun isFollowingDisabled(): Boolean = getConfig().disableFollowing

    /** Whether the config turned putting sections on the home screen off. */
    fun isPersonalizationDisabled(): Boolean = getConfig().disablePersonalization
    /** Whether the user turned likes off (item action bars then hide their like buttons): the app has no such setting. */
    fun isLikeDisabled(): Boolean = false
}
