package util

/** Null for an empty string (an override left blank means "no override"). */
fun String.emptyToNull(): String? = ifEmpty { null }
