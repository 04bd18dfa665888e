package util

/** [value], or null when it is null or empty (for optional fields sent to the server). */
fun nullIfEmpty(value: String?): String? = if (value.isNullOrEmpty()) null else value
