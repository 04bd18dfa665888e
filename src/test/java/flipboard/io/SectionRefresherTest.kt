/*
 * Checks the favorites bookkeeping in SectionRefresher against the shared user: adding a list with
 * a null in it, then re-adding a section already present, leaves two sections in order.
 */
package flipboard.io

import flipboard.app.AppRunner
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import flipboard.service.Section
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class SectionRefresherTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun section(remoteId: String) = Section(TocSection().apply { remoteid = remoteId })

    @Test
    fun favoritesTakeEachSectionOnceAndSkipMissingOnes() {
        // The null entry is skipped, so two of the three are added; blockingFirst waits for the
        // first value.
        assertEquals(2, SectionRefresher.addSectionsToFavorites(listOf(section("a"), null, section("b")), "test").blockingFirst())
        // Section a is already present, so adding it to home again reports false.
        assertEquals(false, SectionRefresher.addSectionToHome(section("a"), "test").blockingFirst())
        assertEquals(2, SectionRefresher.getFavoritesCount())
        assertEquals(listOf("a", "b"), FlipboardManager.instance.user.getSections().map { it.remoteId })
    }
}
