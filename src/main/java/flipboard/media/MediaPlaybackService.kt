package flipboard.media

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.media.MediaBrowserServiceCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import playback.PlayerSessionCallback

/**
 * The app's audio player: a media browser service whose session plays one item at a time with
 * ExoPlayer. The app's own clients (playback.PlaybackController) connect with MediaBrowserCompat
 * and drive it through the session's transport controls: play from a URI (the item's metadata
 * under [EXTRA_MEDIA_METADATA]), pause, play again and stop. The session is joined to the player
 * by MediaSessionConnector, which prepares items and reads their metadata through
 * [PlayerSessionCallback]. When an item ends the player is cleared, so the session drops its
 * metadata and goes back to STATE_NONE.
 */
class MediaPlaybackService : MediaBrowserServiceCompat() {
    private lateinit var session: MediaSessionCompat
    private lateinit var player: ExoPlayer
    private lateinit var connector: MediaSessionConnector

    override fun onCreate() {
        super.onCreate()
        val attributes = AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build()
        player = ExoPlayer.Builder(this).setAudioAttributes(attributes, true).build()
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_ENDED) {
                    player.stop()
                    player.clearMediaItems()
                }
            }
        })
        session = MediaSessionCompat(this, "MediaPlaybackService")
        val callback = PlayerSessionCallback(this, player)
        connector = MediaSessionConnector(session).apply {
            setPlayer(player)
            setPlaybackPreparer(callback)
            setMediaMetadataProvider(callback)
        }
        session.isActive = true
        sessionToken = session.sessionToken
    }

    /** Only the app itself may connect. */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? =
        if (clientPackageName == packageName) BrowserRoot(ROOT_ID, null) else null

    /** There is no catalogue to browse: items are played from their URIs. */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(mutableListOf())
    }

    override fun onDestroy() {
        connector.setPlayer(null)
        player.release()
        session.release()
        super.onDestroy()
    }

    companion object {
        /** The extra of play-from-URI that carries the item's MediaMetadataCompat. */
        const val EXTRA_MEDIA_METADATA = "flipboard.media.EXTRA_MEDIA_METADATA"

        private const val ROOT_ID = "root"
    }
}
