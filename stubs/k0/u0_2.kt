// Stand-in for Compose's obfuscated MutableState: the same interface under the short name.
package k0

/** Compose's [androidx.compose.runtime.MutableState] under its obfuscated name. */
typealias u0_2<T> = androidx.compose.runtime.MutableState<T>
