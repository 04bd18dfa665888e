package flipboard.model

import com.google.gson.annotations.SerializedName

/** The API server's answer to creating a magazine: the new magazine. */
class MagazineResponse : FlapObjectResult() {
    @SerializedName("magazine")
    private var createdMagazine: Magazine? = null

    /** The magazine made, or null when none came back. */
    fun getMagazine(): Magazine? = createdMagazine
}
