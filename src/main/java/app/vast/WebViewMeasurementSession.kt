package app.vast

import android.webkit.WebView

/**
 * A viewability measurement session for an ad drawn in a WebView. No measurement SDK is part of the
 * app, so the session only keeps its state (created, started, impression recorded, finished) and
 * sends nothing.
 */
class WebViewMeasurementSession private constructor(val webView: WebView) {
    enum class State { CREATED, STARTED, FINISHED }

    var state: State = State.CREATED
        private set

    /** Whether an impression was recorded while the session was running. */
    var impressionRecorded: Boolean = false
        private set

    /** Starts the session; later calls, and calls after [finish], change nothing. */
    fun start() {
        if (state == State.CREATED) state = State.STARTED
    }

    /** Records the impression once, only while started. */
    fun recordImpression() {
        if (state == State.STARTED) impressionRecorded = true
    }

    /** Ends the session for good. */
    fun finish() {
        state = State.FINISHED
    }

    companion object {
        /** A new session for the ad in [webView]; not started yet. */
        @JvmStatic
        fun create(webView: WebView): WebViewMeasurementSession = WebViewMeasurementSession(webView)
    }
}
