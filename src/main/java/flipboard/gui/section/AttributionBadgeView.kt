package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import res.DrawableResources

/** A small badge on an avatar telling where an item comes from (e.g. a tweet). */
class AttributionBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    enum class Attribution(@DrawableRes val iconResId: Int) {
        TWEET(DrawableResources.attribution_badge_tweet)
    }

    fun setAttribution(attribution: Attribution) {
        setImageResource(attribution.iconResId)
    }
}
