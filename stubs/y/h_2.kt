// Stand-in for Compose's obfuscated LazyItemScope: the same interface under the short name.
package y

/** Compose's [androidx.compose.foundation.lazy.LazyItemScope] under its obfuscated name. */
typealias h_2 = androidx.compose.foundation.lazy.LazyItemScope
