// Stand-in for Compose's obfuscated composition-trace functions (androidx.compose.runtime
// ComposerKt), which compiled composable lambdas call around their bodies. Each hands on to the
// runtime's function of the same meaning.
package k0

import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** Compose's trace hooks under their obfuscated names. */
object l_2 {
    /** Whether a composition trace is being recorded. */
    fun O(): Boolean = isTraceInProgress()

    /** Opens the trace section of one composable. */
    fun Z(key: Int, dirty1: Int, dirty2: Int, info: String) = traceEventStart(key, dirty1, dirty2, info)

    /** Closes the last opened trace section. */
    fun Y() = traceEventEnd()
}
