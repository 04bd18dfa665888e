// Stand-in for kotlinx.coroutines' obfuscated CoroutineScope: the same interface under the short
// name.
package bs

/** kotlinx.coroutines' [kotlinx.coroutines.CoroutineScope] under its obfuscated name. */
typealias l0_2 = kotlinx.coroutines.CoroutineScope
