/*
 * Accepts only non-empty strings containing no '@' character, e.g. rejecting "a@b".
 */
package flipboard.activities

import java.util.regex.Pattern

internal object NonBlankUsernameValidator : (String) -> Boolean {
    override fun invoke(inputString: String): Boolean = Pattern.compile("[^@]+").matcher(inputString).matches()
}
