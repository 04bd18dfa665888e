/*
 * Plays a URI that a media session asks for on the given ExoPlayer, and feeds the session the
 * metadata sent with that request. onPrepareFromUri stores the metadata from the extras, then
 * wraps the URI in a progressive source and prepares and starts the player. getMetadata returns
 * that stored metadata later, or an empty one while the player has nothing loaded.
 */
package playback

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaMetadataCompat

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import resources.R

class PlayerSessionCallback(context: Context, private val player: ExoPlayer) : MediaSessionConnector.PlaybackPreparer, MediaSessionConnector.MediaMetadataProvider {

    private val dataSourceFactory: DefaultDataSourceFactory
    private var currentMetadata: MediaMetadataCompat? = null

    override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
        // The key matches the one PlaybackController writes. With no extras or no entry under that
        // key, this becomes null, and getMetadata then reports the empty metadata.
        currentMetadata = extras?.getParcelable("flipboard.media.EXTRA_MEDIA_METADATA")
        val mediaItem = MediaItem.Builder().setUri(uri).build()
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        player.setMediaSource(mediaSource)
        player.prepare()
        player.play()
    }

    override fun getSupportedPrepareActions(): Long {
        // Preparing and playing from a URI.
        return 139264L
    }

    override fun getMetadata(player: Player): MediaMetadataCompat {
        // An empty timeline means no media is loaded, so metadata stored by an earlier request is
        // not reported.
        if (player.currentTimeline.isEmpty || currentMetadata == null) {
            return METADATA_EMPTY
        }

        return currentMetadata!!
    }

    override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {}

    override fun onCommand(player: Player, command: String, extras: Bundle?, cb: ResultReceiver?): Boolean {
        return false
    }

    override fun onPrepare(enabled: Boolean) {}

    override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {}

    companion object {

        private val METADATA_EMPTY = MediaMetadataCompat.Builder().build()
    }

    init {
        // The user agent sent with each request is built from the app name string.
        dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)))
    }
}
