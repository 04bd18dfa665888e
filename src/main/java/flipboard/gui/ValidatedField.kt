package flipboard.gui

/**
 * Represents a field that has validation in it
 */
class ValidatedField(val errorMessage: String, private val validatorCheck: (input: String) -> Boolean) {
    /**
     * Delegates to the check given at construction; errorMessage is not read here.
     */
    fun validate(input: String): Boolean = validatorCheck(input)
}
