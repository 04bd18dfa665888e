package flipboard.model

/** A video item, under the name the video feed's rows use. */
typealias VideoUrlItem<T> = VideoItem<T>
