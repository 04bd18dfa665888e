package util

/** Helpers on contexts, views and preferences that many screens share. */
object ContextUtils {
}
