/*
 * Checks that JsonSerialization round-trips a List<String> through a TypeDescriptor that carries
 * its generic type, and that unparseable text raises IllegalArgumentException.
 */
package json

import org.junit.Assert.assertEquals
import org.junit.Test

class JsonSerializationTest {
    @Test
    fun aListOfIdsSurvivesTheRoundTripAsItsGenericType() {
        val json = JsonSerialization.toJson(listOf("auth/a", "auth/b"))
        val back: List<String> = JsonSerialization.fromJson(json, TypeDescriptor<List<String>>())
        assertEquals(listOf("auth/a", "auth/b"), back)
    }

    @Test(expected = IllegalArgumentException::class)
    fun textThatIsNotJsonOfTheTypeFails() {
        JsonSerialization.fromJson("{", TypeDescriptor<List<String>>())
    }
}
