package flipboard.model

import flap.comments.FlapResult

/** The API server's reply to making a magazine: the flap result with the magazine made. */
class MagazineResult : FlapResult() {
    private var magazine: Magazine? = null

    /** The magazine made, or null when the server sent none. */
    fun getMagazine(): Magazine? = magazine
}
