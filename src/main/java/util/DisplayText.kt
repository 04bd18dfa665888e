package util

/** The text trimmed of surrounding white space, or null when nothing is left to show. */
fun String.displayTextOrNull(): String? = trim().takeIf { it.isNotEmpty() }
