/*
 * A string predicate that ignores its argument and always answers false.
 */
package flipboard.gui

internal object FalseStringFunction : (String) -> Boolean {
    override fun invoke(value: String): Boolean = false
}
