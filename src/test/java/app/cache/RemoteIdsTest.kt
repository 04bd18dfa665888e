/*
 * Checks that the usage id decodes %2F to a slash, that the magazine id is the part after the last
 * slash, and that a null remote id gives null.
 */
package app.cache

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RemoteIdsTest {
    @Test
    fun magazineIdIsTheLastPartOfTheDecodedRemoteId() {
        assertEquals("flipboard/magazine/1234", RemoteIds.toUsageId("flipboard/magazine%2F1234"))
        assertEquals("1234", RemoteIds.toMagazineId("flipboard/magazine%2F1234"))
        assertNull(RemoteIds.toMagazineId(null))
    }
}
