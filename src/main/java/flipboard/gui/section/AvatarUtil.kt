package flipboard.gui.section

import android.content.Context
import android.graphics.drawable.Drawable
import util2.AvatarPalette

/** The avatar of someone without a picture: their initial on their palette colour. */
object AvatarUtil {
    fun generateDefaultAvatar(context: Context, name: String, size: Int): Drawable = AvatarPalette.avatarFactory(name, size)
}
