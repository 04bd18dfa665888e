/*
 * Builds the explore tab page from an inflated layout holding a ViewPager2 and a TabLayout, with
 * an ExploreAdapter supplying pages and titles and a TabLayoutMediator keeping tabs and pages in
 * step. Content guide events from ContentService's event bus are handled on the main thread, and
 * each one replaces the adapter's sections and re-selects the requested initial tab. A content
 * guide fetch starts at construction when the network is up; otherwise it waits for the first
 * change to a connected state. The search box opens the search activity, and search opens at once
 * when the host activity's intent carries "search_text".
 */
package explore

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import rx.DefaultSubscriber
import flipboard.activities.FlipboardActivity
import flipboard.gui.ExploreAdapter
import flipboard.gui.TabPage
import flipboard.gui.search.SearchPhoneActivity
import flipboard.service.ContentGuideAsset
import flipboard.service.ContentGuideEvent
import flipboard.service.ContentService
import flipboard.service.FlipboardManager
import app.cache.Logger
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.disposables.Disposable
import res.R
import util.ColorUtils
import util.bindTo
import util.resolveThemeColor
import util.observeOnMain
import util.subscribeOnIo

/**
 * Explore tab view implemented using ViewPager2 and TabLayout.
 */
class ExploreTabView(
    private val activity: FlipboardActivity,
    container: ViewGroup?,
    private val initialTargetTab: String?
) : TabPage {
    private val containerView = activity.layoutInflater.inflate(R.layout.content_discovery_explore, container, false)
    override val view: View
        get() = containerView

    private val viewPager = containerView.findViewById<ViewPager2>(R.id.content_discovery_explore_view_pager)
    private val adapter = ExploreAdapter(activity)
    /**
     * Holds the network-state subscription only while waiting for connectivity; it is null
     * otherwise and is cleared once a fetch has started from it.
     */
    private var disposable: Disposable? = null

    companion object {}

    init {
        // Lets the adapter move the pager by index, for example a page link asking for position 2.
        adapter.onOpenPage = { viewPager.currentItem = it }
        val exploreTabLayout = containerView.findViewById<TabLayout>(R.id.content_discovery_explore_tab)
        viewPager.adapter = adapter
        // attach() needs the pager's adapter already set, which is why the adapter is assigned
        // just before; the mediator then calls configureTab for every position to set the titles.
        TabLayoutMediator(exploreTabLayout, viewPager) { tab, position ->
            configureTab(tab, position)
        }.attach()

        // The event stream is set up before either fetch below starts, so the guide that fetch
        // yields has a listener waiting for it.
        val eventObservable = ContentService.eventBus.events()
            .subscribeOnIo()
            .observeOnMain()
            .doOnNext { applyContentGuide(exploreTabLayout, it) }
        eventObservable.bindTo(containerView).subscribe(DefaultSubscriber())
        if (FlipboardManager.instance.networkManager.isNetworkAvailable()) {
            Logger.main.info("[${ContentGuideAsset.CONTENT_GUIDE.filename}] Explore Tab: fetching...")
            ContentService.fetchContentGuide().subscribe(DefaultSubscriber())
        } else {
            Logger.main.info("[${ContentGuideAsset.CONTENT_GUIDE.filename}] Explore Tab: network not available, scheduling for later...")
            // Only true states pass the filter, so onNetworkAvailable runs on the first change to
            // a connected state.
            val networkAvailableObservable = FlipboardManager.instance.networkManager.networkStateChanges()
                .subscribeOnIo()
                .filter(::isNetworkAvailable)
                .observeOnMain()
                .doOnNext(::onNetworkAvailable)
            disposable = networkAvailableObservable
                .bindTo(containerView)
                .subscribeWith(DefaultSubscriber())
        }

        // setup search box
        val searchBox = containerView.findViewById<TextView>(R.id.search_box)
        val drawable = ResourcesCompat.getDrawable(activity.resources, R.drawable.ic_search, null)
        // The search icon is tinted with the theme's searchIconColor through the shared cached
        // filter. Bounds are set because setCompoundDrawables uses the drawable's own bounds, and
        // the icon would otherwise draw at zero size.
        drawable?.colorFilter = ColorUtils.getTintFilter(activity.resolveThemeColor(R.attr.searchIconColor))
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        searchBox.setCompoundDrawables(drawable, null, null, null)
        searchBox.setOnClickListener(::onSearchClicked)

        // support opening search using search intent
        val intent = activity.intent
        // Lets a caller open this screen straight into search with prefilled text.
        if (intent.hasExtra("search_text")) {
            openSearch(intent.getStringExtra("search_text"))
        }
    }

    /**
     * Each new guide replaces all sections and scrolls the tab strip back to its start.
     * initialTargetTab is applied again, so the requested tab is selected whenever the new
     * sections contain it; otherwise the pager keeps its current item.
     */
    private fun applyContentGuide(exploreTabLayout: TabLayout, event: ContentGuideEvent) {
        val guide = event.contentGuide
        adapter.submitSections(guide.sections)
        exploreTabLayout.scrollX = 0
        selectTab(initialTargetTab)
    }

    override fun onPause() {
    }

    /**
     * Starts the deferred fetch and then disposes the watcher, so later connectivity changes do
     * not start more fetches.
     */
    private fun onNetworkAvailable(networkAvailable: Boolean) {
        Logger.main
            .info("[${ContentGuideAsset.CONTENT_GUIDE.filename}] Explore Tab: network now available, fetching...")
        ContentService.fetchContentGuide().subscribe(DefaultSubscriber())
        disposable?.dispose()
        disposable = null
    }

    /**
     * Selects the named tab and records an enter/search usage event tagged with navFrom. The
     * one-time flag defaults to true and is written as false only while it still reads true.
     */
    override fun openTab(tabName: String?, navFrom: String?) {
        selectTab(tabName)
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.search)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
        if (FlipboardManager.instance.sharedPreferences.getBoolean(
                "pref_key_show_discovery_unread_indicator_once_explore_spotlight",
                true
            )
        ) {
            FlipboardManager.instance.sharedPreferences.edit()
                .putBoolean("pref_key_show_discovery_unread_indicator_once_explore_spotlight", false)
                .apply()
        }
    }

    private fun isNetworkAvailable(networkAvailable: Boolean) = networkAvailable

    private fun onSearchClicked(view: View) {
        openSearch(null)
    }

    /**
     * A null or empty query opens search with no prefilled text.
     */
    fun openSearch(query: String?) {
        val intent = Intent(activity, SearchPhoneActivity::class.java)
        query?.let {
            if (it.isNotEmpty()) {
                intent.putExtra("search_text", it)
            }
        }
        activity.startActivity(intent)
        // Passing zero for both animations turns off the transition into the search screen.
        activity.overridePendingTransition(0, 0)
    }

    /**
     * A null name, or one the adapter reports as index -1, leaves the current page unchanged.
     */
    fun selectTab(targetTab: String?) {
        targetTab?.let { tab ->
            val index = adapter.indexOfTab(tab)
            if (index > -1) {
                viewPager.currentItem = index
            }
        }
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = adapter.getTabTitle(position)
    }
}
