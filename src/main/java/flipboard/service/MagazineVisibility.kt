package flipboard.service

import com.google.gson.annotations.SerializedName

/** Who may see a magazine: everyone, or only its owner and contributors. [key] is the server's value. */
enum class MagazineVisibility(val key: String) {
    @SerializedName("public")
    publicMagazine("public"),

    @SerializedName("private")
    privateMagazine("private")
}
