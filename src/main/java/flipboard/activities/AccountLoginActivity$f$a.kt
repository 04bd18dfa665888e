/*
 * Returns true when input has any non-whitespace character; blank fails.
 */
package flipboard.activities

internal object NonEmptyInputValidator : (String) -> Boolean {
    override fun invoke(inputString: String): Boolean = !inputString.isBlank()
}
