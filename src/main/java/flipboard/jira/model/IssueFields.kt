package flipboard.jira.model

import com.google.gson.annotations.SerializedName

/**
 * An issue's fields: the ones a report sets when it creates the issue, and the attachments the
 * tracker lists when the issue is read back. Unset fields are left out of the JSON.
 */
class IssueFields(
    val project: Field? = null,
    val components: List<Field>? = null,
    val labels: List<String>? = null,
    @SerializedName("issuetype") val issueType: Field? = null,
    val reporter: Field? = null,
    val summary: String? = null,
    val description: String? = null,
    @SerializedName("attachment") val attachments: List<Attachment>? = null
)
