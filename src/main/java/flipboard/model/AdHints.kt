package flipboard.model

/** What a section tells the ad server: its ad units and the key-values sent with each. */
class AdHints {
    var adUnits: List<AdUnit>? = null

    class AdUnit {
        var id: String? = null
        var kvs: Map<String, Any?>? = null
    }
}
