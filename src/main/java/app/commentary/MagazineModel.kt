package app.commentary

import flipboard.service.MagazineVisibility

/**
 * A magazine as the flip screens list and report it: its ids, title, cover, dates (seconds since
 * 1970) and visibility key. The flip screens read the same values under other names ([id],
 * [key], [feedId], [createdAt]).
 */
data class MagazineModel(
    val title: String,
    val remoteId: String,
    val service: String?,
    val magazineTarget: String?,
    val description: String,
    val imageUrl: String?,
    val dateCreated: Long,
    val dateLastPosted: Long,
    val visibility: String,
    val category: String?,
    val isDefault: Boolean
) {
    val isPrivate: Boolean
        get() = visibility == MagazineVisibility.privateMagazine.key

    /** The remote id, under the name the lists select by. */
    val id: String
        get() = remoteId

    /** The remote id, under the name the picker keeps. */
    val key: String
        get() = remoteId

    /** Where flips into this magazine go. */
    val feedId: String
        get() = magazineTarget ?: remoteId

    /** When it was made, in milliseconds. */
    val createdAt: Long
        get() = dateCreated * 1000
}
