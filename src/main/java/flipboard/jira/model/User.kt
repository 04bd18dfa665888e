package flipboard.jira.model

import json.JsonUtil

/**
 * A user of the tracker, as its user search returns them: account id, name and avatar URLs by size
 * ("48x48", ...). [toString] is the user's JSON, so a user stored as text reads back with
 * JsonUtil.fromJson.
 */
class User {
    var accountId: String = ""
    var displayName: String = ""
    var emailAddress: String? = null
    var avatarUrls: Map<String, String> = emptyMap()

    override fun toString(): String = JsonUtil.toJson(this)
}
