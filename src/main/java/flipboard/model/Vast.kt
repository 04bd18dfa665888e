package flipboard.model

/**
 * A VAST video ad as the ad server describes it: the ad's creatives, each with its linear (video)
 * part: media files, click-through and click-tracking URLs, and tracking events.
 */
class Vast {
    var ad: Ad? = null

    class Ad {
        var creatives: List<Creative>? = null
    }

    class Creative {
        var linear: Linear? = null
    }

    class Linear {
        var duration: String? = null
        var videoClicks: VideoClicks? = null
        var mediaFiles: List<MediaFile>? = null
        var trackingEvents: TrackingEvents? = null
    }

    class VideoClicks {
        var clickThrough: String? = null
        var clickTracking: List<String>? = null
    }

    class TrackingEvents {
        var tracking: List<Tracking>? = null
    }
}
