package app.cache

import java.net.URLDecoder

/**
 * Remote ids of sections, such as "flipboard/magazine%2F1234": the forms that usage events and
 * magazine calls take.
 */
object RemoteIds {
    /** The id with its escapes undone, e.g. "flipboard/magazine/1234"; usage events carry this form. */
    @JvmStatic
    fun toUsageId(remoteId: String?): String? = remoteId?.let { URLDecoder.decode(it, "UTF-8") }

    /** The magazine's own id: the last part of the decoded remote id, e.g. "1234". */
    @JvmStatic
    fun toMagazineId(remoteId: String?): String? = toUsageId(remoteId)?.substringAfterLast('/')
}

/** [remoteId] without the "auth/" prefix of sections that need the user's sign-in, e.g. "auth/flipboard/x" gives "flipboard/x". */
fun getAuthStrippedRemoteId(remoteId: String): String = remoteId.removePrefix("auth/")
