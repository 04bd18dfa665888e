/*
 * Builds both tables at version 1 on first open. messages rows get an autoincrementing local_id
 * that becomes the message's localId; image_cache is keyed by url, so a replacing insert
 * overwrites an image's entry.
 */
package app.platform

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The chat's SQLite database: stored messages and the image cache. */
class ChatDatabase(context: Context, name: String?) : SQLiteOpenHelper(context, name, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE messages (local_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id TEXT, " +
                "client_id TEXT, type TEXT NOT NULL, body TEXT, author_id TEXT, author_name TEXT, " +
                "author_role TEXT, avatar_path TEXT, created_at INTEGER NOT NULL, meta TEXT)"
        )
        db.execSQL("CREATE TABLE image_cache (url TEXT PRIMARY KEY, etag TEXT, timestamp INTEGER NOT NULL, success INTEGER NOT NULL)")
    }

    /**
     * Upgrades do nothing, so a later version would keep the existing tables unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}
