/*
 * Builds Material chip drawables that show a mention's display name and a round avatar.
 * createMentionChip returns a chip at once with the default avatar icon. It then launches a
 * coroutine in the caller's scope that fetches the avatar through getAvatarDrawable and swaps it
 * in. getAvatarDrawable checks a process-wide cache by username first, then loads the URL with a
 * circle crop, falling back to a generated or default drawable.
 */
package app.mentions

import android.content.Context
import android.graphics.drawable.Drawable
import util2.AvatarPalette
import coil.ImageLoader
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.google.android.material.chip.ChipDrawable
import compat.CompatResources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import model.Mention
import java.util.concurrent.ConcurrentHashMap

/**
 * Chip drawables for mentions in comment text: the user's avatar (loaded, circle-cropped and
 * cached per user, or a generated one) and display name.
 */
object MentionChipUtil {

    // Avatars already loaded, keyed by username
    @Transient
    private val drawableCache: MutableMap<String, Drawable> = ConcurrentHashMap()

    private fun fallbackDrawable(
        context: Context,
        mention: Mention
    ): Drawable? {
        // When the generated avatar can't be made (a null result), the bundled default drawable is
        // used instead.
        val size = context.resources.getDimensionPixelSize(R.dimen.dp_40)
        return AvatarPalette.avatarFactory(mention.displayName, size) as Drawable?
            ?: CompatResources.getDrawable(context, R.drawable.avatar_no_id)
    }

    fun createMentionChip(
        context: Context,
        mention: Mention,
        ctxScope: CoroutineScope,
        imageLoader: ImageLoader
    ): ChipDrawable {
        return ChipDrawable.createFromResource(context, R.xml.mention_chip).apply {
            chipIcon = context.getDrawable(R.drawable.avatar_no_id)
            text = mention.displayName
            setChipBackgroundColorResource(R.color.mentions_chip_bg)
            // Bounds are set from the intrinsic size after the icon and text are assigned, so the
            // drawable has a size before it is drawn.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            // The icon swap happens after this method returns; if ctxScope is cancelled first, the
            // chip keeps the default icon.
            ctxScope.launch {
                val avatar = getAvatarDrawable(context, mention, imageLoader)
                chipIcon = avatar
            }
        }
    }

    fun createChipForName(
        context: Context,
        displayName: String
    ): ChipDrawable {
        return ChipDrawable.createFromResource(context, R.xml.mention_chip).apply {
            text = displayName
            setChipBackgroundColorResource(R.color.mentions_chip_bg)
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }

    // A suspend function can't hold a monitor across its suspension, so the cache itself is safe
    // for concurrent use instead.
    suspend fun getAvatarDrawable(
        context: Context,
        mention: Mention,
        imageLoader: ImageLoader
    ): Drawable? {
        // The cache is keyed by username only, so two mentions with the same username but
        // different avatar URLs share one entry.
        drawableCache[mention.username]?.let { return it }
        val drawable = if (mention.avatarUrl == null) {
            fallbackDrawable(context, mention)
        } else {
            val request = ImageRequest.Builder(context)
                .data(mention.avatarUrl)
                .transformations(CircleCropTransformation())
                .build()
            // A failed load yields a null drawable here, so the generated avatar is used and then
            // cached, and the URL is not retried for that username.
            imageLoader.execute(request)
                .drawable
                ?: fallbackDrawable(context, mention)
        }
        // Only a null result is left out of the cache, so a mention with no drawable at all is
        // tried again on the next call.
        if (drawable != null) {
            drawableCache[mention.username] = drawable
        }
        return drawable
    }
}
