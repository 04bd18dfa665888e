package app.search

import flipboard.model.SearchResultItem
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/** Carries search events (new results, changed or cleared history) to the search views. */
class SearchBus {
    private val events = PublishSubject.create<SearchEvent>()

    /** The events from now on. */
    fun asEventObservable(): Observable<SearchEvent> = events

    /** Sends [event] to every current listener. */
    fun publish(event: SearchEvent) = events.onNext(event)

    /** What happened in search. */
    sealed class SearchEvent {
        /** The stored recent searches changed. */
        object RecentSearchesChanged : SearchEvent()

        /** The typeahead [results] for [query] arrived. */
        class Results(val results: List<SearchResultItem>, val query: String) : SearchEvent()

        /** The user cleared the search history ([usageSubitem] names where). */
        class HistoryCleared(val query: String?, val category: String?, val usageSubitem: String) : SearchEvent()
    }

    companion object {
        /** The app's one search bus. */
        @JvmStatic
        val instance = SearchBus()

        /** Announces that the history was cleared, then that the recent searches changed. */
        @JvmStatic
        fun publishClearHistoryEvent(query: String?, category: String?, usageSubitem: String) {
            instance.publish(SearchEvent.HistoryCleared(query, category, usageSubitem))
            instance.publish(SearchEvent.RecentSearchesChanged)
        }
    }
}
