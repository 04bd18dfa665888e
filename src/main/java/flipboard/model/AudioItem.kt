package flipboard.model

/**
 * An item that can be played as audio: the address of its sound, what the player shows about it
 * (title, artist or poster, description, album art) and the feed item it stands for.
 */
class AudioItem<T>(
    val id: String,
    val mediaUrl: String,
    val legacyItem: T,
    val title: String? = null,
    val artist: String? = null,
    val postedBy: String? = null,
    val description: String? = null,
    val albumArtImage: Image? = null
)

/** The item as audio, when it has a sound to play: its poster shows as the one who recorded it. */
fun FeedItem.toAudioItem(): AudioItem<FeedItem>? =
    audioURL?.let { AudioItem(id ?: it, it, this, title, null, authorDisplayName, description, image) }
