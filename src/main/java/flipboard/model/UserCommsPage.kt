package flipboard.model

import java.io.Serializable

/** One page of a full-screen user comm (an education screen). */
class UserCommsPage(
    val id: String,
    val title: String?,
    val subtitle: String?,
    val description: String?,
    val imageUrl: String?,
    val buttonTitle: String?
) : Serializable
