// Stand-in for Dagger's provider null check (obfuscated here as il.b_2), from Dagger's runtime,
// which the project does not depend on; a plain object is enough for the one check it makes.
package il

/**
 * The null check that the *Provider classes in app.di put around each value they return.
 */
object b_2 {
    /**
     * Returns [value] unchanged, or throws a [NullPointerException] when it is null, as a
     * provider may not return null.
     */
    @JvmStatic
    fun <T : Any> d(value: T?): T =
        value ?: throw NullPointerException("Cannot return null from a non-@Nullable provider method")
}
