// Stand-in for the TV-location service (local TV stations near the user), which is not rebuilt:
// it knows no locations, so loadSections emits an empty list; the user's pick is kept in the
// app's preferences as the real service would.
package app.cache

import flipboard.model.ValidSectionLink
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.core.Observable

/** The local TV sections the user can choose from, and which one they chose. */
object TvLocation {
    private const val KEY_SELECTED = "tv_location_selected_index"

    /** The local TV sections; none are known here. */
    fun loadSections(): Observable<List<ValidSectionLink>> = Observable.just(emptyList())

    /** The position the user picked, or -1. */
    fun getSelectedIndex(): Int = FlipboardManager.instance.sharedPreferences.getInt(KEY_SELECTED, -1)

    fun setSelectedIndex(index: Int) {
        FlipboardManager.instance.sharedPreferences.edit().putInt(KEY_SELECTED, index).apply()
    }

    /** The position of the user's own area, or -1 when it is not known (it never is here). */
    fun getDefaultIndex(): Int = -1
}
