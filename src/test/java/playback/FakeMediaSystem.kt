package playback

import android.media.AudioTrack
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager.RemoteUserInfo
import android.net.Uri
import android.os.Bundle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Robolectric has no system media service: a framework controller's commands reach no session and
 * its metadata is whatever a test sets. These shadows stand in for that service for one session:
 * commands go to the last session that took a callback, and controllers read its metadata.
 */
object FakeMediaSystem {
    var session: MediaSession? = null
    var metadata: MediaMetadata? = null

    /** Records the session and its metadata. */
    @Implements(MediaSession::class)
    class Session : ShadowMediaSession() {
        @RealObject
        private lateinit var real: MediaSession

        @Implementation
        fun setCallback(callback: MediaSession.Callback?, handler: android.os.Handler?) {
            FakeMediaSystem.session = real
            Shadow.directlyOn<Any, MediaSession>(real, MediaSession::class.java, "setCallback",
                ClassParameter.from(MediaSession.Callback::class.java, callback), ClassParameter.from(android.os.Handler::class.java, handler))
        }

        @Implementation
        fun setMetadata(value: MediaMetadata?) {
            FakeMediaSystem.metadata = value
        }
    }

    /** Reads the session's metadata. */
    @Implements(MediaController::class)
    class Controller : ShadowMediaController() {
        @Implementation
        override fun getMetadata(): MediaMetadata? = FakeMediaSystem.metadata
    }

    /** Hands transport commands to the session, as the system would. */
    @Implements(MediaController.TransportControls::class)
    class Controls {
        private fun dispatch(name: String, vararg args: Pair<Class<*>, Any?>) {
            val method = MediaSession::class.java.getDeclaredMethod(name, RemoteUserInfo::class.java, *args.map { it.first }.toTypedArray())
            method.isAccessible = true
            method.invoke(session, RemoteUserInfo("test.client", 1, 1), *args.map { it.second }.toTypedArray())
        }

        @Implementation fun play() = dispatch("dispatchPlay")

        @Implementation fun pause() = dispatch("dispatchPause")

        @Implementation fun playFromUri(uri: Uri, extras: Bundle?) =
            dispatch("dispatchPlayFromUri", Uri::class.java to uri, Bundle::class.java to extras)
    }

    /** Plays nothing out, so an item does not end on its own: Robolectric's track counts what it is given as played. */
    @Implements(AudioTrack::class)
    class Track : ShadowAudioTrack() {
        @Implementation
        override fun getPlaybackHeadPosition() = 0
    }
}
