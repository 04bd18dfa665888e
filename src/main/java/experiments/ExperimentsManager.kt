package experiments

import flipboard.service.FlipboardManager

/** Remembers the experiments (name to group) that the API server puts the user in. */
object ExperimentsManager {
    private const val PREFIX = "experiment_"

    /** Replaces the stored experiments with [experiments]; null keeps them as they are. */
    @JvmStatic
    fun setExperiments(experiments: Map<String, String>?) {
        if (experiments == null) return
        val prefs = FlipboardManager.instance.sharedPreferences
        val editor = prefs.edit()
        prefs.all.keys.filter { it.startsWith(PREFIX) }.forEach { editor.remove(it) }
        experiments.forEach { (name, group) -> editor.putString(PREFIX + name, group) }
        editor.apply()
    }

    /** The user's group in experiment [name], or null when the user is not in it. */
    @JvmStatic
    fun getGroup(name: String): String? = FlipboardManager.instance.sharedPreferences.getString(PREFIX + name, null)
}
