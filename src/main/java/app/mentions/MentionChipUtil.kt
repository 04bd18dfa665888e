package app.mentions

import android.content.Context
import android.graphics.drawable.Drawable
import avatar.AvatarProvider
import coil.ImageLoader
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.google.android.material.chip.ChipDrawable
import compat.CompatResources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import model.Mention

object MentionChipUtil {

    // Avatars already loaded, keyed by username
    @Transient
    private val drawableCache = mutableMapOf<String, Drawable>()

    private fun fallbackDrawable(
        context: Context,
        mention: Mention
    ): Drawable? {
        val size = context.resources.getDimensionPixelSize(R.dimen.dp_40)
        // The generated 40dp avatar is used first. The bundled default is used only when the
        // factory returns null.
        return AvatarProvider.avatarFactory(mention.displayName, size) as Drawable?
            ?: CompatResources.getDrawable(context, R.drawable.avatar_no_id)
    }

    fun createMentionChip(
        context: Context,
        mention: Mention,
        ctxScope: CoroutineScope,
        imageLoader: ImageLoader
    ): ChipDrawable {
        return ChipDrawable.createFromResource(context, R.xml.mention_chip).apply {
            K1(context.getDrawable(R.drawable.avatar_no_id))
            C2(mention.displayName)
            E2(R.drawable.mentions_chip_bg)
            // Bounds are set to the intrinsic size because a drawable with empty bounds draws
            // nothing.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            // The chip is returned before this coroutine finishes, and the result of
            // getAvatarDrawable is applied later, only while ctxScope is still active.
            ctxScope.launch {
                val avatar = getAvatarDrawable(context, mention, imageLoader)
                K1(avatar)
            }
        }
    }

    fun createChipForName(
        context: Context,
        displayName: String
    ): ChipDrawable {
        return ChipDrawable.createFromResource(context, R.xml.mention_chip).apply {
            C2(displayName)
            E2(R.drawable.mentions_chip_bg)
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }

    @Synchronized
    suspend fun getAvatarDrawable(
        context: Context,
        mention: Mention,
        imageLoader: ImageLoader
    ): Drawable? {
        // A cached avatar is returned without making a new request.
        drawableCache[mention.username]?.let { return it }
        val drawable = if (mention.avatarUrl == null) {
            fallbackDrawable(context, mention)
        } else {
            val request = ImageRequest.Builder(context)
                .data(mention.avatarUrl)
                .transformations(CircleCropTransformation())
                .build()
            // A failed or empty image load also falls back, so the result is null only when the
            // fallback gives null too.
            imageLoader.execute(request)
                .drawable
                ?: fallbackDrawable(context, mention)
        }
        // Null results are not cached, so a later call tries to load the avatar again.
        if (drawable != null) {
            drawableCache[mention.username] = drawable
        }
        return drawable
    }
}
