/*
 * Tests CommentaryThread.flattenComments on plain objects. Top-level comments are sorted by
 * dateCreated, and each one is followed by its own replies, also sorted by date.
 */
package commentary

import app.commentary.Commentary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CommentaryThreadTest {
    private fun comment(id: String, date: Long, vararg replies: Commentary) =
        Commentary(id = id, type = "comment", dateCreated = date, referredByItems = replies.toList())

    @Test
    fun flattensRepliesUnderTheirCommentsOldestFirst() {
        val thread = CommentaryThread(
            numComments = 5,
            thread = listOf(
                comment("b", 20, comment("b2", 40), comment("b1", 30)),
                comment("a", 10, comment("a1", 50))
            )
        )

        val flat = thread.flattenComments()

        // The input lists b(20) before a(10), with b's replies at 40 then 30. The output orders
        // the tops by date, then each top's replies by date: a, a1, b, b1, b2.
        assertEquals(listOf("a", "a1", "b", "b1", "b2"), flat.map { it.id })
        assertFalse(flat[0].hasParentCommentId())
        // Flattened replies carry a parent comment id; top-level comments do not.
        assertTrue(flat[1].hasParentCommentId())
    }

    @Test
    fun emptyThreadFlattensToNothing() {
        assertEquals(emptyList<Commentary>(), CommentaryThreadHolder.emptyThread.flattenComments())
    }
}
