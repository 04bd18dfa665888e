package compose

import app.commentary.PostedMagazine

/** Hears what became of the flip-compose dialog. */
interface FlipComposeListener {
    /** The dialog was closed without posting. */
    fun onCancel()

    /**
     * The post went to [magazinesPosted]; [isContentFlipped] says whether it had a caption, and
     * the count is how many magazines were chosen.
     */
    fun onMagazinesPosted(magazinesPosted: List<PostedMagazine>, isContentFlipped: Boolean, flippedToTwitter: Int)

    /** The user wants a new magazine; [onCreatedCallback] gets its id once made. */
    fun onGalleNex(onCreatedCallback: (String) -> Unit)
}
