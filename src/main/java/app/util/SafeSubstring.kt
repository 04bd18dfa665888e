package app.util

/**
 * The part of [text] from [start] to [end], with both clamped into the text, so that it never
 * throws: safeSubstring("@bo", 1) is "bo", safeSubstring("@", 5) is "".
 */
fun safeSubstring(text: String, start: Int, end: Int = text.length): String {
    val from = start.coerceIn(0, text.length)
    val to = end.coerceIn(from, text.length)
    return text.substring(from, to)
}
