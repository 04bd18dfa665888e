package app.cache

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileOutputStream

/** Small screen jobs of the social actions: saving a picture, a snackbar, opening a link. */
object ActivityUtil {
    /** Writes [bitmap] to [file] as a JPEG. */
    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, file: File) {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /** Shows [text] in a snackbar over [view] for [duration] (a Snackbar length). */
    @JvmStatic
    fun showSnackbar(view: View, text: String, duration: Int) {
        Snackbar.make(view, text, duration).show()
    }

    /** Shows a string resource in a short snackbar over [view]; [action] is a button title, or null. */
    @JvmStatic
    fun showSnackbarRes(view: View, context: Context, @StringRes textRes: Int, action: String?) {
        showSnackbar(view, context.getString(textRes), Snackbar.LENGTH_SHORT)
    }

    /** Opens [url] in a viewer; [sectionId] is the section it was opened from. */
    @JvmStatic
    fun openUrl(context: Context, url: String?, sectionId: String?) {
        url ?: return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("extra_section_id", sectionId))
    }
}
