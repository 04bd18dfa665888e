package flipboard.jira.model

import com.google.gson.annotations.SerializedName

/** A file attached to an issue; [jsonUrl] is where its content is downloaded from. */
class Attachment(
    val id: String?,
    val filename: String?,
    @SerializedName("content") val jsonUrl: String?,
    val mimeType: String?,
    val size: Long
)
