package app.cache

import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import java.security.MessageDigest
import java.util.Locale
import qa.b_2

fun Snackbar.dismissIfShown() {
    if (isShown) {
        dismiss()
    }
}

/**
 * Hex-encodes the digest of the string's default-charset bytes, two lowercase digits per byte: 32
 * characters for MD5, 64 for SHA-256.
 */
private fun String.hashWithAlgorithm(algorithm: String): String {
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

fun b_2.setTitleRes(@StringRes titleId: Int): b_2 {
    return setUpperCaseTitle(context.getString(titleId))
}

/**
 * Uppercases with the device locale, so results differ by locale, e.g. Turkish "i" becomes "İ".
 */
fun b_2.setUpperCaseTitle(title: String): b_2 {
    return setTitle(title.uppercase(Locale.getDefault()))
}
