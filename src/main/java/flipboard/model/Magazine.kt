package flipboard.model

/** Magazine as the API server sends it. */
open class Magazine {
    /** The magazine's section id. */
    var remoteid: String? = null
    /** The id flips and edits address the magazine by. */
    var magazineTarget: String? = null
    var title: String? = null
    var description: String? = null
    var service: String? = null
    var feedType: String? = null
    var imageURL: String? = null
    /** "public" or "private". */
    var magazineVisibilityKey: String? = null

    /** Who may see the magazine, read from and written to [magazineVisibilityKey]. */
    var magazineVisibility: flipboard.service.MagazineVisibility
        get() = if (magazineVisibilityKey == flipboard.service.MagazineVisibility.privateMagazine.key) {
            flipboard.service.MagazineVisibility.privateMagazine
        } else {
            flipboard.service.MagazineVisibility.publicMagazine
        }
        set(value) {
            magazineVisibilityKey = value.key
        }

    /** Whether contributors may invite others. */
    var magazineContributorsCanInviteOthers: Boolean = false

    /** The magazine's owner. */
    var author: Author = Author()

    /** The cover, in its sizes. */
    var image: Image? = null

    /** When it was made and last flipped into, in seconds since 1970. */
    var magazineDateCreated: Long = 0
    var magazineDateLastPosted: Long = 0

    var magazineCategory: String? = null

    /** The user's default magazine (made for them at sign-up). */
    var magazineIsDefault: Boolean = false

    /** Public magazines are visible to everyone. */
    fun isMagazineVisible(): Boolean = magazineVisibility == flipboard.service.MagazineVisibility.publicMagazine

    /** The owner of a magazine: user id, display name and avatar. */
    class Author {
        var userid: String? = null
        var authorDisplayName: String = ""
        var authorImage: Image = Image()
    }
}
