/*
 * Checks the comment models without an Android host: how CommentaryResult, FlipDate and
 * SearchResult decode from JSON, how filterComments picks entries, which URL FLImage chooses, and
 * how the parent comment id marks a reply.
 */
package flap.comments

import app.commentary.Commentary
import app.commentary.Commentary.Companion.filterComments
import app.commentary.FLImage
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ModelsTest {
    /**
     * Keys with no matching property are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun commentaryResultDecodesTheServersKeys() {
        val result = json.decodeFromString<CommentaryResult>(
            """{"success":true,"items":[{"id":"i1","commentCount":2,"global":{},
               "commentary":[{"id":"c1","type":"comment","userid":"u1","hidden":true,
               "sectionLinks":[{"remoteid":"flipboard/user/1","imageURL":"https://img.example/a.png"}]},
               {"id":"c2","type":"like"}]}]}"""
        )
        assertEquals(true, result.success)
        val item = result.items.single()
        assertNotNull(item.globalCommentStats)
        // Of c1 (type comment) and c2 (type like), only c1 is kept.
        val comments = item.commentary!!.filterComments()
        assertEquals(listOf("c1"), comments.map { it.id })
        assertEquals("u1", comments[0].userId)
        assertEquals(true, comments[0].isHidden)
        assertEquals("https://img.example/a.png", comments[0].sectionLinks!![0].imageURL)
        // ${'$'} puts a literal dollar sign into the raw string, giving the key $date.
        assertEquals("2024-01-01", json.decodeFromString<FlipDate>("""{"${'$'}date":"2024-01-01"}""").date)
        // An empty object fails to decode, so at least one property of the item has no default.
        assertThrows(SerializationException::class.java) { json.decodeFromString<CommentaryResultItem>("{}") }
        assertEquals("flipboard/topic/x", json.decodeFromString<SearchResult>(
            """{"stream":[{"searchResultItems":[{"remoteid":"flipboard/topic/x","title":"X"}]}]}"""
        ).stream!![0].searchResultItems!![0].remoteid)
    }

    @Test
    fun imageTakesItsLargestVariant() {
        assertEquals("xl", FLImage(smallURL = "s", largeURL = "l", xlargeURL = "xl").firstUrl)
        // A blank xlarge URL is passed over, so large is chosen next.
        assertEquals("l", FLImage(smallURL = "s", largeURL = "l", xlargeURL = " ").firstUrl)
        // Without dimensions a single variant stands: large first.
        assertEquals("l", FLImage(mediumURL = "m", largeURL = "l", originalWidth = 0).firstUrl)
        assertEquals(null, FLImage().firstUrl)
        // Two images built from the same values compare equal.
        assertEquals(FLImage(smallURL = "s"), FLImage(smallURL = "s"))
    }

    @Test
    fun parentCommentIdMarksAReply() {
        val comment = Commentary(id = "c")
        comment.setParentCommentId("p")
        assertEquals(true, comment.hasParentCommentId())
        comment.setParentCommentId(null)
        assertEquals(false, comment.hasParentCommentId())
    }
}
