package flipboard.media

import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import androidx.media.MediaBrowserServiceCompat

/**
 * The app's audio player: a media browser service whose session plays one item at a time from its
 * audio URL with [MediaPlayer]. The app's own clients (playback.PlaybackController) connect with
 * MediaBrowserCompat and drive it through the session's transport controls: play from a URI (the
 * item's metadata under [EXTRA_MEDIA_METADATA]), pause, play again and stop. When an item ends or
 * is stopped the session drops its metadata and goes back to STATE_NONE.
 */
class MediaPlaybackService : MediaBrowserServiceCompat() {
    private lateinit var session: MediaSessionCompat
    private lateinit var audioManager: AudioManager
    private var player: MediaPlayer? = null
    private var prepared = false
    private var playWhenPrepared = false

    private val focusRequest: AudioFocusRequestCompat by lazy {
        AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributesCompat.Builder()
                    .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                    .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setOnAudioFocusChangeListener { change ->
                // Another app took the sound (for good or for a while): pause; ducking is left to
                // the system.
                if (change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) pause()
            }
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        session = MediaSessionCompat(this, "MediaPlaybackService").apply {
            setCallback(SessionCallback())
        }
        setState(PlaybackStateCompat.STATE_NONE)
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
        releasePlayer()
        session.release()
        super.onDestroy()
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onPlayFromUri(uri: Uri, extras: Bundle?) = playUri(uri, extras)
        override fun onPlay() = resume()
        override fun onPause() = pause()
        override fun onStop() = stop()
    }

    private fun playUri(uri: Uri, extras: Bundle?) {
        releasePlayer()
        extras?.classLoader = MediaMetadataCompat::class.java.classLoader
        session.setMetadata(extras?.getParcelable(EXTRA_MEDIA_METADATA))
        session.isActive = true
        playWhenPrepared = true
        val newPlayer = MediaPlayer()
        player = newPlayer
        newPlayer.setOnPreparedListener {
            prepared = true
            if (playWhenPrepared) resume() else setState(PlaybackStateCompat.STATE_PAUSED)
        }
        newPlayer.setOnCompletionListener { stop() }
        newPlayer.setOnErrorListener { _, what, _ ->
            fail("Playback failed ($what)")
            true
        }
        try {
            newPlayer.setDataSource(this, uri)
            newPlayer.prepareAsync()
            setState(PlaybackStateCompat.STATE_BUFFERING)
        } catch (e: Exception) {
            fail("Can't play $uri: ${e.message}")
        }
    }

    private fun resume() {
        val current = player ?: return
        if (!prepared) {
            playWhenPrepared = true
            setState(PlaybackStateCompat.STATE_BUFFERING)
            return
        }
        if (AudioManagerCompat.requestAudioFocus(audioManager, focusRequest) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return
        current.start()
        setState(PlaybackStateCompat.STATE_PLAYING)
    }

    private fun pause() {
        val current = player ?: return
        playWhenPrepared = false
        if (prepared && current.isPlaying) current.pause()
        setState(PlaybackStateCompat.STATE_PAUSED)
    }

    private fun stop() {
        releasePlayer()
        session.setMetadata(null)
        setState(PlaybackStateCompat.STATE_NONE)
        session.isActive = false
    }

    private fun fail(message: String) {
        releasePlayer()
        setState(PlaybackStateCompat.STATE_ERROR, message)
    }

    private fun releasePlayer() {
        player?.release()
        player = null
        prepared = false
        AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequest)
    }

    private fun setState(state: Int, error: String? = null) {
        val position = player?.takeIf { prepared }?.currentPosition?.toLong() ?: 0L
        val speed = if (state == PlaybackStateCompat.STATE_PLAYING) 1f else 0f
        val playOrPause = if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            PlaybackStateCompat.ACTION_PAUSE
        } else {
            PlaybackStateCompat.ACTION_PLAY
        }
        val builder = PlaybackStateCompat.Builder()
            .setActions(playOrPause or PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY_FROM_URI)
            .setState(state, position, speed)
        if (error != null) builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, error)
        session.setPlaybackState(builder.build())
    }

    companion object {
        /** The extra of play-from-URI that carries the item's MediaMetadataCompat. */
        const val EXTRA_MEDIA_METADATA = "flipboard.media.EXTRA_MEDIA_METADATA"

        private const val ROOT_ID = "root"
    }
}
