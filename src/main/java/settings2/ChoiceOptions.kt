/*
 * Holds the fixed three-item list used by the choice-dialog tests.
 */
package settings2

object ChoiceOptions {
    val choices = arrayOf("one", "two", "three")
}
