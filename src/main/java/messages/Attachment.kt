package messages

/** A file a chat message refers to: where it is ([url]), its MIME [contentType], and whether it is served over HTTPS ([isSecure]), which is when its download URL gets signed. */
open class Attachment(
    @JvmField val url: String,
    @JvmField val contentType: String,
    @JvmField val isSecure: Boolean
)
