package flipboard.model

/** An invitation to contribute to a magazine: the magazine, who sent it and its token. */
class Invite {
    var title: String? = null
    var authorDisplayName: String? = null
    var authorImage: Image? = null

    /** The magazine the invitation is for. */
    var magazineTarget: String? = null

    /** Proves the invitation when it is accepted. */
    var inviteToken: String? = null
}
