/*
 * Shows a local TV feed for a location chosen from a list that loads in the background. When the
 * locations arrive, their titles fill a spinner and the stored or default location is selected. A
 * section for that location is then found or created, shown by a BasicSectionPresenter inside the
 * feed container, and bound to the follow button. Choosing a different location stores its index
 * and relaunches this activity, and the new instance finishes the older ones shortly after it
 * starts. Lifecycle calls are forwarded to the presenter, and pendingRefresh covers a resume that
 * happens before the presenter exists.
 */
package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import androidx.lifecycle.ViewModelProvider
import util.getAttrColor
import util.observeOnMain
import util.subscribeOnIo
import flipboard.gui.FollowButton
import flipboard.gui.ItemSelectedListener
import flipboard.gui.bindView
import flipboard.model.FeedItem
import flipboard.model.ValidSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import rx.DefaultSubscriber
import app.cache.TvLocation
import ql.ColorResources
import ql.Id
import ql.Layout
import presenters.BasicSectionPresenter

class FlipboardLocalTvActivity : FlipboardActivity() {

    private val feedContainer: ViewGroup by bindView(Id.local_tv_content)
    private val loadingView: ProgressBar by bindView(Id.local_tv_loading)
    private val spinner: Spinner by bindView(Id.local_tv_spinner)
    private val locationSelectorContainer: View by bindView(Id.local_tv_location_selector)
    private val backButton: View by bindView(Id.local_tv_back_button)
    private val followButton: FollowButton by bindView(Id.local_tv_follow_button)
    private val sectionFeedViewModel: SectionFeedViewModel by lazy {
        ViewModelProvider(this).get(SectionFeedViewModel::class.java)
    }

    private var sectionView: BasicSectionPresenter? = null
    /**
     * Set when onResume runs before the presenter is built, so onSectionsLoaded can make the page
     * visible at once; onPause clears it.
     */
    private var pendingRefresh = false
    /**
     * Records that onStop ran, so the next onStart asks the presenter to refresh if needed.
     */
    private var wasStopped = false
    private var section: Section? = null

    override fun getPageId(): String = "section"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStatusBarTransparent(true)
        setContentView(Layout.activity_flipboard_local_tv)
        loadingView.indeterminateDrawable.setColorFilter(
            getAttrColor(ColorResources.loading_indicator), PorterDuff.Mode.SRC_IN)
        backButton.setOnClickListener(this::onBackClicked)
        sectionFeedViewModel.setNavigationSource("flipboard_tv_home")
        // The load is not tied to the activity, so the isDestroyed check drops sections that
        // arrive after destruction; an error only hides the loading indicator.
        TvLocation.loadSections()
            .subscribeOnIo()
            .observeOnMain()
            .doOnNext { sections -> if (!isDestroyed) onSectionsLoaded(savedInstanceState, sections) }
            .doOnError(this::onSectionsError)
            .subscribe(DefaultSubscriber())
    }

    override fun onDestroy() {
        // The presenter is torn down before the activity's own destroy.
        sectionView?.onDestroy()
        super.onDestroy()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val flipboardManager = FlipboardManager.instance
        // Hands the displayed section back to the manager when the window goes away.
        flipboardManager.releaseSection(section, null)
    }

    override fun onPause() {
        super.onPause()
        pendingRefresh = false
        sectionView?.setPageVisible(visible = false, restoring = true)
    }

    override fun onResume() {
        super.onResume()
        sectionView.let { sectionView ->
            if (sectionView != null) {
                sectionView.setPageVisible(visible = true, restoring = true)
            } else {
                pendingRefresh = true
            }
        }
    }

    override fun onStart() {
        super.onStart()

        with(intent) {
            // Runs 300 ms after start: every other FlipboardLocalTvActivity is finished, leaving
            // only this one. The extra is then removed, so later starts of this instance do not
            // repeat it.
            if (getBooleanExtra("should_finish_other_section_activities", false)) {
                FlipboardManager.instance.postDelayed(300L) {
                    FlipboardActivity.forEachActivity(FlipboardLocalTvActivity::class.java) { activity ->
                        if (activity != this@FlipboardLocalTvActivity) {
                            activity.finish()
                        }
                    }
                    removeExtra("should_finish_other_section_activities")
                }
            }
        }

        if (wasStopped) {
            sectionView?.refreshIfNeeded()
            wasStopped = false
        }
    }

    override fun onStop() {
        wasStopped = true
        super.onStop()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onSectionsLoaded(savedInstanceState: Bundle?, sections: List<ValidSectionLink>) {
        loadingView.visibility = View.GONE

        // The stored selection comes first, then the default, then the first entry. For example,
        // selected -1 and default 3 gives 3, and both at -1 gives 0.
        val spinnerPosition = when {
            TvLocation.getSelectedIndex() > -1 -> TvLocation.getSelectedIndex()
            TvLocation.getDefaultIndex() > -1 -> TvLocation.getDefaultIndex()
            else -> 0
        }

        spinner.adapter = ArrayAdapter<String>(this, Layout.local_tv_spinner_item, sections.map(ValidSectionLink::title)).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        spinner.setSelection(spinnerPosition)
        val preSelectedPos = spinnerPosition
        spinner.onItemSelectedListener = object : ItemSelectedListener() {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // Picking the position already shown is ignored, which also covers the listener
                // firing for the initial setSelection. Any other position is saved, and the
                // activity is relaunched without a transition.
                if (pos != preSelectedPos) {
                    TvLocation.setSelectedIndex(pos)
                    launch(this@FlipboardLocalTvActivity, /* immediate = */ true)
                }
            }
        }
        locationSelectorContainer.visibility = View.VISIBLE

        // When the position is outside the list, for example with no sections, no follow state or
        // presenter is set up and only the selector shows.
        sections.getOrNull(spinnerPosition)?.let { link ->
            val flipboardManager = FlipboardManager.instance
            val section = flipboardManager.user.findOrCreateSection(
                link.remoteId,
                null,
                link.title,
                link.service,
                null,
                false
            )
            followButton.setSection(section)
            followButton.setFollowingButtonCentered(true)
            followButton.from = "flipboard_tv_home"

            val sectionView = BasicSectionPresenter(
                this,
                sectionFeedViewModel,
                section,
                "flipboard_tv_home",
            )
            sectionView.onCreate(savedInstanceState)
            feedContainer.addView(sectionView.view())
            if (pendingRefresh) {
                pendingRefresh = false
                sectionView.setPageVisible(true, true)
            }

            this.sectionView = sectionView
            this.section = section
        }
    }

    private fun onSectionsError(throwable: Throwable) {
        loadingView.visibility = View.GONE
    }

    override fun currentItems(): List<FeedItem>? {
        return sectionView?.items()
    }

    companion object {

        /**
         * Every launch asks the new instance to finish the older ones in onStart. Passing
         * immediate drops the transition animation, so switching locations from the spinner looks
         * like an in-place change.
         */
        fun launch(activity: Activity, immediate: Boolean = false) {
            val intent = Intent(activity, FlipboardLocalTvActivity::class.java)
                .putExtra("should_finish_other_section_activities", true)
            activity.startActivity(intent)
            if (immediate) {
                activity.overridePendingTransition(0, 0)
            }
        }
    }
}
