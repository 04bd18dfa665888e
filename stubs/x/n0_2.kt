// Stand-in for Compose's obfuscated RowScope: the same interface under the short name.
package x

/** Compose's [androidx.compose.foundation.layout.RowScope] under its obfuscated name. */
typealias n0_2 = androidx.compose.foundation.layout.RowScope
