/*
 * Defines a debug dump hook and a shared implementation slot with a private setter.
 */
package debug

import java.io.PrintWriter

interface DebugDumper {
    fun dump(prefix: String, writer: PrintWriter, args: Array<out String>): Boolean

    companion object {
        var impl: DebugDumper? = null
            private set
    }
}
