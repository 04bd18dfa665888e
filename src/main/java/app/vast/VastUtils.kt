/*
 * Extension helpers that pull values out of a parsed VAST model, returning null as soon as any
 * step of the chain is missing.
 */
package app.vast

import flipboard.model.MediaFile
import flipboard.model.Tracking
import flipboard.model.Vast

/**
 * Only files whose type contains mp4 are kept, and the widest of them wins; a null list, or one
 * with no match, gives null.
 */
fun List<MediaFile>?.pickWidestMp4(): MediaFile? {
    return this
        ?.filter { it.type?.contains("mp4") == true }
        ?.maxByOrNull { it.width }
}

/**
 * These getters read only the first creative's linear element.
 */
fun Vast?.getClickThrough(): String? {
    return this?.ad?.creatives?.firstOrNull()?.linear?.videoClicks?.clickThrough
}

fun Vast?.getClickTracking(): List<String>? {
    return this?.ad?.creatives?.firstOrNull()?.linear?.videoClicks?.clickTracking
}

fun Vast?.getMediaFiles(): List<MediaFile>? {
    return this?.ad?.creatives?.firstOrNull()?.linear?.mediaFiles
}

fun Vast?.getTrackings(): List<Tracking>? {
    return this?.ad?.creatives?.firstOrNull()?.linear?.trackingEvents?.tracking
}
