// Stand-in for kotlinx.coroutines' obfuscated `launch` builder (BuildersKt), called as an
// extension of a scope: hands on to [kotlinx.coroutines.launch].
package bs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Starts [block] in this scope ([launch] with the default context and start). */
fun CoroutineScope.d(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)
