/*
 * Gives every item a null content type, whatever the input.
 */
package commentary

object NullContentTypeLambda : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
