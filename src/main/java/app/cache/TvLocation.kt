package app.cache

import flipboard.model.FeedSectionLink
import flipboard.model.ValidSectionLink
import flipboard.model.toValidSectionLink
import flipboard.service.FlipboardManager
import io.reactivex.rxjava3.core.Observable

/** The local TV sections the user can choose from (from the API server), and which one they chose. */
object TvLocation {
    private const val KEY_SELECTED = "tv_location_selected_index"
    private var defaultIndex = -1

    /** The local TV sections; the server also names the one of the user's own area, if any. */
    fun loadSections(): Observable<List<ValidSectionLink>> =
        FlipboardManager.instance.flapClient.api.localTvSections().map { response ->
            defaultIndex = response.defaultIndex
            response.results.mapNotNull(FeedSectionLink::toValidSectionLink)
        }

    /** The position the user picked, or -1. */
    fun getSelectedIndex(): Int = FlipboardManager.instance.sharedPreferences.getInt(KEY_SELECTED, -1)

    fun setSelectedIndex(index: Int) {
        FlipboardManager.instance.sharedPreferences.edit().putInt(KEY_SELECTED, index).apply()
    }

    /** The position of the user's own area, or -1 when the server named none. */
    fun getDefaultIndex(): Int = defaultIndex
}
