package media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache

/** The decoded images (avatars, header) of the conversation screen, by file path, up to 8 MB. */
class MediaCache private constructor() {
    private val bitmaps = object : LruCache<String, Bitmap>(8 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    /** The image at [path], decoded once; null when there is none. */
    fun get(path: String?): Bitmap? {
        if (path.isNullOrEmpty()) return null
        return bitmaps.get(path) ?: BitmapFactory.decodeFile(path)?.also { bitmaps.put(path, it) }
    }

    /** Drops every decoded image. */
    fun clear() = bitmaps.evictAll()

    companion object {
        private val instance = MediaCache()

        @JvmStatic
        fun getInstance(): MediaCache = instance
    }
}
