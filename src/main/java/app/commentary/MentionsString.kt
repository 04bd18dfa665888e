package app.commentary

import model.Mention

/**
 * A comment's text with the users mentioned in it, and whether an '@' query is being typed. The
 * comment entry keeps one as its draft ([editedOutsideField] when the draft was changed elsewhere,
 * so the text field must show it); a posted comment gives one through [from].
 */
class MentionsString(
    var text: String = "",
    val mentions: MutableList<Mention> = mutableListOf(),
    var isMentioning: Boolean = false,
    val editedOutsideField: Boolean = false
) {
    companion object {
        /**
         * The text of [commentary] with one mention per titled section link (a profile it
         * mentions); the link's image is the mention's avatar.
         */
        fun from(commentary: Commentary): MentionsString = MentionsString(
            text = commentary.text.orEmpty(),
            mentions = commentary.sectionLinks.orEmpty().mapNotNull { link ->
                link.title?.let { title ->
                    Mention(displayName = title, username = "", userId = link.remoteid.orEmpty(), avatarUrl = link.imageURL)
                }
            }.toMutableList()
        )
    }
}
