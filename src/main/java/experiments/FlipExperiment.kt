package experiments

/**
 * The experiment that flips items with the compose dialog instead of the share sheet; on when the
 * API server put the user in its "enabled" group at sign-in (off otherwise).
 */
object FlipExperiment {
    @JvmStatic
    fun isEnabled(): Boolean = ExperimentsManager.getGroup("flip_compose") == "enabled"
}
