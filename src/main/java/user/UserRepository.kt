package user

import flipboard.service.FlipboardManager

/** Who the signed-in user is, for the screens that mark the user's own content. */
class UserRepository {
    /** The signed-in user's id. */
    fun getUserId(): String = FlipboardManager.instance.user.uid
}
