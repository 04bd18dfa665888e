package experiments

import flipboard.service.FlipboardManager

/**
 * The experiment that flips items with the compose dialog instead of the share sheet; on when the
 * setting "flip_compose_experiment" is set (off by default).
 */
object FlipExperiment {
    @JvmStatic
    fun isEnabled(): Boolean = FlipboardManager.instance.sharedPreferences.getBoolean("flip_compose_experiment", false)
}
