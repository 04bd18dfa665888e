package flipboard.model

import flipboard.service.MagazineVisibility

/** Magazine as the API server sends it. */
open class Magazine {
    /** The magazine's id, also the remote id of its section. */
    var remoteid: String = ""

    var title: String = ""

    var description: String? = null

    /** Who may see the magazine. */
    var magazineVisibility: MagazineVisibility = MagazineVisibility.publicMagazine

    /** The id that flips and edits address the magazine by. */
    var magazineTarget: String? = null

    /** Whether contributors may invite others. */
    var magazineContributorsCanInviteOthers: Boolean = false

    /** The magazine's owner. */
    var author: Author = Author()

    /** The service the magazine lives on (e.g. "flipboard"). */
    var service: String? = null

    /** The cover, in its sizes. */
    var image: Image? = null

    /** The cover's address when no sizes are given. */
    var imageURL: String? = null

    /** When it was made and last flipped into, in seconds since 1970. */
    var magazineDateCreated: Long = 0
    var magazineDateLastPosted: Long = 0

    var magazineCategory: String? = null

    /** The user's default magazine (made for them at sign-up). */
    var magazineIsDefault: Boolean = false

    /** Public magazines are visible to everyone. */
    fun isMagazineVisible(): Boolean = magazineVisibility == MagazineVisibility.publicMagazine

    /** The owner of a magazine: user id, display name and avatar. */
    class Author {
        var userid: String? = null
        var authorDisplayName: String = ""
        var authorImage: Image = Image()
    }
}
