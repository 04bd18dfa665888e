package `in`

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import flipboard.activities.BaseViewHolder
import flipboard.activities.FlipboardActivity
import flipboard.activities.HeaderItem
import flipboard.activities.HeaderViewHolder
import flipboard.activities.ItemViewType
import flipboard.activities.ListItem
import flipboard.activities.NoMoreVideosItem
import flipboard.activities.NoMoreVideosViewHolder
import flipboard.activities.VideoItem2
import flipboard.model.VideoItem
import flipboard.service.FlipboardManager
import flipboard.util.ActivityLauncher
import res.StringResources
import util.dpToPx

/**
 * The video home: a heading, then every video among the items of the sections the user follows,
 * then a line that there are no more. A video opens on the item's own screen (videos are played
 * there, by whatever app plays the link). The list is gathered again each time it comes to the
 * front, so it shows videos fetched meanwhile. [showHeader] leaves the heading out when false.
 */
class FlipboardTvPresenter(private val activity: FlipboardActivity, private val showHeader: Boolean) {
    private val adapter = VideoFeedAdapter()
    private var navFrom = "flipboard_tv_home"

    val view: RecyclerView = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        adapter = this@FlipboardTvPresenter.adapter
    }

    /** Gathers the videos again; with [scrollToItemId], scrolls to that video. */
    fun onResume(scrollToItemId: String?, navFrom: String?) {
        val videos = FlipboardManager.instance.user.getSections().flatMap { section ->
            synchronized(section.items) { section.items.toList() }.filter { it.isVideo && it.id != null }.map { section to VideoItem(it) }
        }
        this.navFrom = navFrom ?: "flipboard_tv_home"
        adapter.sections = videos.associate { (section, video) -> video.id to section.remoteId }
        adapter.rows = listOfNotNull(if (showHeader) HeaderItem(activity.getString(StringResources.tv_feed_title)) else null) +
            videos.map { VideoItem2(it.second) } + NoMoreVideosItem()
        adapter.notifyDataSetChanged()
        scrollToItemId?.let { id -> adapter.rows.indexOfFirst { it is VideoItem2 && it.videoItem.id == id } }?.takeIf { it >= 0 }?.let(view::scrollToPosition)
    }

    fun onPause() {
        view.stopScroll()
    }

    private fun open(video: VideoItem2) {
        val sectionId = adapter.sections[video.videoItem.id] ?: return
        val section = FlipboardManager.instance.user.findSection(sectionId) ?: return
        val intent = ActivityLauncher.createDetailIntent(activity, video.videoItem.id, sectionId, true, navFrom, false, null)
        ActivityLauncher.startDetailActivity(activity, video.videoItem.legacyItem, section, intent, REQUEST_VIDEO)
    }

    private inner class VideoFeedAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        var rows: List<ListItem> = emptyList()
        var sections: Map<String, String> = emptyMap()

        override fun getItemCount() = rows.size

        override fun getItemViewType(position: Int) = rows[position].viewType.ordinal

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when (ItemViewType.entries[viewType]) {
            ItemViewType.HEADER -> HeaderViewHolder(parent)
            ItemViewType.NO_MORE_VIDEOS -> NoMoreVideosViewHolder(parent)
            ItemViewType.VIDEO_ITEM -> VideoViewHolder(TextView(parent.context))
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = holder.bind(rows[position])
    }

    /** A video's row: its title; a tap opens it. */
    private inner class VideoViewHolder(private val titleView: TextView) : BaseViewHolder(titleView) {
        init {
            val padding = activity.dpToPx(16f)
            titleView.setPadding(padding, padding, padding, padding)
            titleView.textSize = 17f
        }

        override fun bind(item: ListItem) {
            val video = item as VideoItem2
            titleView.text = video.videoItem.legacyItem.title
            titleView.setOnClickListener { open(video) }
        }
    }

    private companion object {
        const val REQUEST_VIDEO = 20034
    }
}
