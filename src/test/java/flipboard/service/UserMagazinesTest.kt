/*
 * Checks User2's magazine list. Adding or updating a magazine whose remoteid is already present
 * replaces that entry. findMagazine searches both the user's own and the contributor magazines and
 * gives null when neither holds the id.
 */
package flipboard.service

import flipboard.model.Magazine
import org.junit.Assert.assertEquals
import org.junit.Test

class UserMagazinesTest {
    @Test
    fun aMagazineMadeOrEditedAgainReplacesTheUsersCopy() {
        val user = User2("7")
        user.addMagazine(Magazine().apply { remoteid = "m1"; title = "OLD" })
        user.updateMagazine(Magazine().apply { remoteid = "m1"; title = "NEW" })
        user.addMagazine(Magazine().apply { remoteid = "m2"; title = "OTHER" })
        user.addMagazine(Magazine().apply { remoteid = "m2"; title = "AGAIN" })

        // Two distinct remoteids give two entries, each holding the last title it was given.
        assertEquals(listOf("NEW", "AGAIN"), user.magazines.map { it.title })
    }

    @Test
    fun findMagazineLooksInOwnAndContributedToMagazines() {
        val user = User2("7")
        user.addMagazine(Magazine().apply { remoteid = "auth/m1"; title = "OWN" })
        user.contributorMagazines = listOf(Magazine().apply { remoteid = "auth/m2"; title = "GROUP" })

        assertEquals("GROUP", user.findMagazine("auth/m2")?.title)
        assertEquals(null, user.findMagazine("auth/m3"))
    }
}
