package flipboard.gui

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import flipboard.activities.FlipboardActivity
import flipboard.service.FlipboardManager

/**
 * Lets the user pick an avatar: a tap on the image (or on the help text) opens the system's image
 * picker; the picked image is shown and its address kept as [selectedImageUrl]. Until a pick, the
 * address is the current avatar of the user's own account.
 */
class AvatarChooserComponent(
    private val activity: FlipboardActivity,
    private val imageView: ImageView,
    helpTextView: TextView? = null,
    private val onImageSelected: () -> Unit = {}
) {
    /** The address of the chosen avatar (a content address after a pick). */
    var selectedImageUrl: String? = FlipboardManager.instance.user.getAccount("flipboard")?.avatarUrl
        private set

    init {
        imageView.setOnClickListener { pickImage() }
        helpTextView?.setOnClickListener { pickImage() }
    }

    /** The same as [selectedImageUrl]. */
    fun getImageUrl(): String? = selectedImageUrl

    private fun pickImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        activity.launchForResult(Intent.createChooser(intent, null), REQUEST_PICK_IMAGE) { _, resultCode, data ->
            val uri: Uri? = data?.data
            if (resultCode == android.app.Activity.RESULT_OK && uri != null) {
                selectedImageUrl = uri.toString()
                imageView.setImageURI(uri)
                onImageSelected()
            }
        }
    }

    private companion object {
        const val REQUEST_PICK_IMAGE = 4601
    }
}
