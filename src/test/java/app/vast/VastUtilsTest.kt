/*
 * Tests extension functions over VAST models on plain JVM objects. pickWidestMp4 chooses among
 * media files, and the getters read parts of the first creative's linear element. A null receiver
 * yields null in every case tested.
 */
package app.vast

import flipboard.model.MediaFile
import flipboard.model.Vast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class VastUtilsTest {
    /**
     * Each file's url is built from its type and width, so a picked file can be recognised by its
     * url alone.
     */
    private fun file(type: String, width: Int) = MediaFile().apply {
        this.type = type
        this.width = width
        url = "$type/$width"
    }

    @Test
    fun picksTheWidestMp4AndTheFirstOnTies() {
        val files = listOf(file("video/webm", 1920), file("video/mp4", 640), file("video/mp4", 1280), file("video/mp4", 1280))
        assertEquals("video/mp4/1280", files.pickWidestMp4()?.url)
        // Two MP4 entries tie at 1280, and the expected pick is the first of them.
        assertEquals(files[2], files.pickWidestMp4())
        // WebM is skipped even when it is wider, so a list with no MP4 gives null.
        assertNull(listOf(file("video/webm", 1920)).pickWidestMp4())
        assertNull((null as List<MediaFile>?).pickWidestMp4())
    }

    @Test
    fun readsTheFirstCreativesLinearPart() {
        val vast = Vast().apply {
            ad = Vast.Ad().apply {
                creatives = listOf(Vast.Creative().apply {
                    linear = Vast.Linear().apply {
                        videoClicks = Vast.VideoClicks().apply {
                            clickThrough = "https://ad.example.org/go"
                            clickTracking = listOf("https://ad.example.org/t")
                        }
                        mediaFiles = listOf(file("video/mp4", 640))
                    }
                }, Vast.Creative())
            }
        }
        assertEquals("https://ad.example.org/go", vast.getClickThrough())
        assertEquals(listOf("https://ad.example.org/t"), vast.getClickTracking())
        assertEquals(1, vast.getMediaFiles()?.size)
        // Trackings are never set, and the getter returns null rather than an empty list.
        assertNull(vast.getTrackings())
        assertNull((null as Vast?).getClickThrough())
    }
}
