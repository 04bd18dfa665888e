/*
 * String digest helpers that hex-encode MD5, SHA-1 or SHA-256, a snackbar dismiss that acts only
 * while it is shown, and chainable dialog title setters that uppercase in the default locale.
 */
package app.cache

import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import java.security.MessageDigest
import java.util.Locale
import com.google.android.material.dialog.MaterialAlertDialogBuilder

fun Snackbar.dismissIfShown() {
    if (isShown) {
        dismiss()
    }
}

private fun String.hashWithAlgorithm(algorithm: String): String {
    // Each digest byte becomes two lowercase hex digits, with negative bytes printed unsigned
    // (0xAB gives "ab"), so an MD5 result is 32 characters.
    return MessageDigest.getInstance(algorithm).digest(toByteArray()).fold(StringBuilder()) { str, byte ->
        str.append(String.format(Locale.getDefault(), "%02x", byte))
    }.toString()
}

fun String.md5(): String {
    return hashWithAlgorithm("MD5")
}

fun String.sha1(): String {
    return hashWithAlgorithm("SHA-1")
}

fun String.sha256(): String {
    return hashWithAlgorithm("SHA-256")
}

fun <B : MaterialAlertDialogBuilder> B.setTitleRes(@StringRes titleId: Int): B {
    // Routes resource titles through setUpperCaseTitle so they are uppercased too.
    setUpperCaseTitle(context.getString(titleId))
    return this
}

fun <B : MaterialAlertDialogBuilder> B.setUpperCaseTitle(title: String): B {
    setTitle(title.uppercase(Locale.getDefault()))
    return this
}
