package app.network

import app.account.User

/** Form fields shared by the chat requests. */
object RequestUtils {
    /** The form field that carries the user's auth token to [AuthNetwork]. */
    const val AUTH_TOKEN = "user_auth_token"

    /** A new, mutable map with the user's id and, when there is one, auth token. */
    @JvmStatic
    fun getUserRequestData(user: User): MutableMap<String, String> {
        val data = HashMap<String, String>()
        data["user_id"] = user.id
        user.authToken?.takeIf { it.isNotEmpty() }?.let { data[AUTH_TOKEN] = it }
        return data
    }
}
