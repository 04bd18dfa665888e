/*
 * Builds a FlipConfig from the FlipboardManager singleton. It copies in a colour, five strings,
 * two icons and a pixel dimension, then adds the current account and the flip-enabled flag. A new
 * config is created on each call.
 */
package flipboard.gui

import flipboard.app.flipping.FlipHelper.FlipConfig
import flipboard.service.FlipboardManager
import ql.ColorResources
import ql.DimenResources
import ql.DrawableResources
import ql.StringResources
import util.ContextUtils

/** Builds the settings of the flip prompt from the app's resources and the user's account. */
object FlipConfigFactory {
    fun createFlipConfig(): FlipConfig {
        val flipboard = FlipboardManager.instance
        val flipConfig = FlipConfig()
        flipConfig.color = ContextUtils.getColor(flipboard.context, ColorResources.flip_config_color)
        flipConfig.title = flipboard.context.getString(StringResources.flip_config_title)
        flipConfig.description = flipboard.context.getString(StringResources.flip_config_description)
        flipConfig.primaryIcon = flipboard.getDrawable(DrawableResources.flip_config_primary_icon)
        flipConfig.secondaryIcon = flipboard.getDrawable(DrawableResources.flip_config_secondary_icon)
        flipConfig.primaryButtonText = flipboard.context.getString(StringResources.flip_config_primary_button)
        flipConfig.secondaryButtonText = flipboard.context.getString(StringResources.flip_config_secondary_button)
        // getDimensionPixelSize converts the dimension to whole pixels for this device's density.
        flipConfig.dimension = flipboard.resources.getDimensionPixelSize(DimenResources.flip_config_dimension)
        // The account is captured at build time, so a config built before an account switch keeps
        // the earlier account.
        flipConfig.extra = flipboard.currentAccount
        // This flag is always false here, whatever the account or enabled state.
        flipConfig.isHasAction = false
        // Read on each call, so a config only reflects the flag as it stood when it was built.
        val enabled: Boolean = flipboard.isFlipEnabled()
        flipConfig.isEnabled = enabled
        return flipConfig
    }
}
