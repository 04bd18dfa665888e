package app.chat

import app.util.Copyable

/**
 * Who wrote a message: [authorId], display [name], [role] (the user, a support agent or a bot),
 * and where the author's downloaded avatar lies ([localAvatarPath], "" when none).
 */
class Author2(
    @JvmField val authorId: String,
    @JvmField val name: String,
    @JvmField val role: Role,
    @JvmField var localAvatarPath: String
) : Copyable {

    /** The side an author writes for. */
    enum class Role { USER, AGENT, BOT }

    override fun copy(): Author2 = Author2(authorId, name, role, localAvatarPath)
}
