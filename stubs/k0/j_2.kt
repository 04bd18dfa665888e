// Stand-in for Compose's obfuscated Composer: the same interface under the short name, as the
// compiled composable lambdas of the comment list take it.
package k0

/** Compose's [androidx.compose.runtime.Composer] under its obfuscated name. */
typealias j_2 = androidx.compose.runtime.Composer
