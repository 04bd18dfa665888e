// Stand-in for Compose's obfuscated UriHandler: the same interface under the short name.
package androidx.compose.ui.platform

/** Compose's [UriHandler] under its obfuscated name. */
typealias a2_2 = UriHandler
