package flipboard.model

/** A URL a VAST ad asks to be called at a playback [event] ("start", "firstQuartile", ...). */
class Tracking {
    var event: String? = null
    var url: String? = null
}
