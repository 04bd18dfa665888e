/*
 * Treats a section as premium when its path contains "thanks".
 */
package app.cache

import flipboard.service.Section

val Section.isPremium: Boolean
    get() = isPremiumUrl(path)

fun isPremiumUrl(path: String): Boolean {
    return path.contains("thanks") || path.contains("auth/thanks")
}
