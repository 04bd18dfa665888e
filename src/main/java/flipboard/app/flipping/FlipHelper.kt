package flipboard.app.flipping

import android.graphics.drawable.Drawable

/** The settings of flipping a story into a magazine. */
object FlipHelper {
    /**
     * What the flip prompt shows (colour, texts, icons, size) and whether it applies: [isEnabled]
     * when the user may flip; [extra] carries the account flipped with.
     */
    class FlipConfig {
        var color: Int = 0
        var title: String? = null
        var description: String? = null
        var primaryIcon: Drawable? = null
        var secondaryIcon: Drawable? = null
        var primaryButtonText: String? = null
        var secondaryButtonText: String? = null
        var dimension: Int = 0
        var extra: Any? = null
        var isHasAction: Boolean = false
        var isEnabled: Boolean = false
    }
}
