/*
 * Puts a string on the system clipboard as plain text under a fixed label, through a Context
 * extension.
 */
package util2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtils {
    fun Context.copyToClipboard(toCopy: String) {
        val clipboard = getSystemService("clipboard") as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("From Example App",toCopy))
    }
}
