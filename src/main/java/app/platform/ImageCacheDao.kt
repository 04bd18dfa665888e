package app.platform

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.network.ImageCacheEntry

/** The image cache table of [db]: one [ImageCacheEntry] per image URL. */
class ImageCacheDao(private val db: ChatDatabase) {

    /** The entry of [url], or null. */
    @Synchronized
    fun get(url: String): ImageCacheEntry? =
        db.readableDatabase.rawQuery("SELECT url, etag, timestamp, success FROM image_cache WHERE url = ?", arrayOf(url)).use { c ->
            if (!c.moveToFirst()) null
            else ImageCacheEntry(c.getString(0), c.getString(1).orEmpty(), c.getLong(2), c.getInt(3) != 0)
        }

    /** Stores [entry] as the entry of [url], replacing any earlier one. */
    @Synchronized
    fun put(url: String, entry: ImageCacheEntry) {
        val values = ContentValues().apply {
            put("url", url)
            put("etag", entry.etag)
            put("timestamp", entry.timestamp)
            put("success", if (entry.success) 1 else 0)
        }
        db.writableDatabase.insertWithOnConflict("image_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Sets the time and outcome of [url]'s entry, keeping its etag; no entry, no change. */
    @Synchronized
    fun update(url: String, timestamp: Long, success: Boolean) {
        val values = ContentValues().apply {
            put("timestamp", timestamp)
            put("success", if (success) 1 else 0)
        }
        db.writableDatabase.update("image_cache", values, "url = ?", arrayOf(url))
    }
}
