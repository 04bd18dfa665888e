package playback

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

import util.TextFormat

import flipboard.media.MediaPlaybackService
import flipboard.model.AudioItem
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

import kn.AdUtil

import resources.R

class PlaybackController(
        private val context: Context
) {

    private val browser = MediaBrowserCompat(context, ComponentName(context, MediaPlaybackService::class.java), ConnectionCallback(), null)
    /**
     * Only assigned in onConnected, so every read must follow a connection; the public methods
     * check browser.isConnected first.
     */
    private lateinit var mediaController: MediaControllerCompat
    private val listeners = ArrayList<(String?, Boolean) -> Unit>()

    private var currentItem: AudioItem<FeedItem>? = null
    private var lastItemId: String? = null
    private var currentMediaId: String? = null

    private inner class ConnectionCallback : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            mediaController = MediaControllerCompat(context, browser.sessionToken).apply {
                registerCallback(object : MediaControllerCompat.Callback() {
                    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                        syncState()
                    }
                })
            }
            // An item queued while connecting is started here, then cleared so a later reconnect
            // does not replay it.
            currentItem?.let { playItem(it) }
            currentItem = null
        }

        override fun onConnectionFailed() {
            // Nothing is waiting any more, so a later play call connects again.
            currentItem = null
        }
    }

    private fun playItem(audioItem: AudioItem<FeedItem>) {
        // If the item being played is the current media item,
        // then just resume playback of the media session.
        val isCurrentItem = audioItem.id == currentMediaId
        if (isCurrentItem) {
            mediaController.transportControls.play()
        } else {
            val bundle = Bundle()
            // This key must match the one PlayerSessionCallback reads the metadata back from.
            bundle.putParcelable("flipboard.media.EXTRA_MEDIA_METADATA", buildMetadata(audioItem, context))
            mediaController.transportControls.playFromUri(Uri.parse(audioItem.mediaUrl), bundle)
        }
    }

    private fun syncState() {
        val metadata = mediaController.metadata
        val newMediaId = metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        // The current media was cleared and the session has no state, so disconnect from the browser service.
        if (currentMediaId != null && newMediaId == null) {
            val playbackState = mediaController.playbackState
            if (playbackState?.state == PlaybackStateCompat.STATE_NONE)
                browser.disconnect()
        }
        // Updated only after the disconnect check, which compares the previous id against the new
        // one.
        currentMediaId = newMediaId
        val playbackState = mediaController.playbackState
        // Buffering counts as playing, so listeners see true while media loads.
        val isPlaying = playbackState?.state == PlaybackStateCompat.STATE_PLAYING || playbackState?.state == PlaybackStateCompat.STATE_BUFFERING
        listeners.forEach { it(currentMediaId, isPlaying) }
    }

    fun playFromSection(audioItem: AudioItem<FeedItem>, section: Section, filter: UsageEvent.Filter? = null) {
        // Only report the playback event once per item.
        if (audioItem.id != lastItemId) {
            val event = AdUtil.createUsageEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.playback, section, audioItem.legacyItem, null)
            filter?.let { event.set(UsageEvent.CommonEventData.filter, it) }
            event.submit()
            // Only the last id is kept, so playing A, then B, then A again reports three events.
            lastItemId = audioItem.id
        }

        if (browser.isConnected) {
            playItem(audioItem)
        } else {
            // Only one item waits for the connection; a second call before onConnected replaces
            // it.
            val connecting = currentItem != null
            currentItem = audioItem
            if (!connecting)
                browser.connect()
        }
    }

    /**
     * Plays the item without a usage filter.
     * Use playFromSection to specify one.
     */
    fun play(audioItem: AudioItem<FeedItem>, section: Section) {
        playFromSection(audioItem, section)
    }

    /**
     * Returns whether the given item is the current media item and is playing or buffering.
     */
    fun isPlayingItem(audioItem: AudioItem<FeedItem>) = browser.isConnected && audioItem.id == currentMediaId && mediaController.playbackState?.let { it.state == PlaybackStateCompat.STATE_PLAYING || it.state == PlaybackStateCompat.STATE_BUFFERING } ?: false

    fun pause() {
        if (browser.isConnected)
            mediaController.transportControls.pause()
    }

    /** Registers a callback to be invoked whenever the current item and/or state changes. When this is registered,
     * the first call to the callback will be made immediately. */
    fun addListener(onPlaybackStateChanged: (String?, Boolean) -> Unit) {
        listeners.add(onPlaybackStateChanged)
        // isConnected is checked first so mediaController is never read before onConnected assigns
        // it.
        onPlaybackStateChanged(currentMediaId, browser.isConnected && mediaController.playbackState?.let { it.state == PlaybackStateCompat.STATE_PLAYING || it.state == PlaybackStateCompat.STATE_BUFFERING } ?: false)
    }

    /** Removes a previously registered callback. */
    fun removeListener(onPlaybackStateChanged: (String?, Boolean) -> Unit) {
        // Removal matches by equality, so the same function instance given to addListener must be
        // passed here.
        listeners.remove(onPlaybackStateChanged)
    }

    companion object {

        private fun buildMetadata(audioItem: AudioItem<FeedItem>, context: Context): MediaMetadataCompat {
            return MediaMetadataCompat.Builder().apply {
                putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, audioItem.id)
                putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, audioItem.mediaUrl)
                // Optional fields are set only when present. The subtitle prefers artist, then
                // postedBy formatted with recorded_by; with neither, no subtitle is set.
                audioItem.title?.let { putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, it) }
                (audioItem.artist
                        ?: audioItem.postedBy?.let { TextFormat.format(context.getString(R.string.recorded_by), it) })?.let {
                    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, it)
                }

                audioItem.description?.let { putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, it) }
                audioItem.albumArtImage?.let { img ->
                    // Asks for a 500 by 500 pixel fit; no art URI is stored when
                    // none fits.
                    img.getBestFitUrl(500, 500)?.let { putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, it) }
                }
            }.build()
        }
    }
}
