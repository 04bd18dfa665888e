package playback

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaMetadataCompat

import c8.q2_2
import c8.s_2
import c8.w1_2

import da.u_2

import ea.p0_2

import g9.q0_2

import resources.R

class PlayerSessionCallback(context: Context, private val player: s_2) : i8.a_2.i_2, i8.a_2.h_2 {

    private val dataSourceFactory: da.u_2
    private var currentMetadata: MediaMetadataCompat? = null

    override fun m(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
        // Kept so the metadata getter can report what PlaybackController packed under this key;
        // null when the extras lack it.
        currentMetadata = extras?.getParcelable("flipboard.media.EXTRA_MEDIA_METADATA")
        val mediaItem = w1_2.c_2().i(uri).a()
        val mediaSource = q0_2.b_2(dataSourceFactory).d(mediaItem)
        player.J(mediaSource)
        player.f()
        player.g()
    }

    override fun l(): Long {
        // Preparing and playing from a URI.
        return 139264L
    }

    override fun s(player: q2_2): MediaMetadataCompat {
        // Falls back to one shared empty instance instead of returning null.
        if (player.D().u() || currentMetadata == null) {
            return METADATA_EMPTY
        }

        return currentMetadata!!
    }

    override fun e(query: String, playWhenReady: Boolean, extras: Bundle?) {}

    override fun n(player: q2_2, command: String, extras: Bundle?, cb: ResultReceiver?): Boolean {
        return false
    }

    override fun k(enabled: Boolean) {}

    override fun t(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {}

    companion object {

        private val METADATA_EMPTY = MediaMetadataCompat.Builder().build()
    }

    init {
        // Built once and reused for every media source, with the app name passed alongside the
        // context.
        dataSourceFactory = u_2(context,p0_2.n0(context, context.getString(R.string.app_name)))
    }
}
