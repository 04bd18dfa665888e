package db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the key-value database of [config]: one table of (key TEXT PRIMARY KEY, value BLOB). A
 * newer version drops the table and starts it again.
 */
class DatabaseHelper(context: Context, val config: HelperConfig) :
    SQLiteOpenHelper(context, config.databaseName, null, config.version) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ${config.tableName} ($COLUMN_KEY TEXT PRIMARY KEY NOT NULL, $COLUMN_VALUE BLOB)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS ${config.tableName}")
        onCreate(db)
    }

    companion object {
        const val COLUMN_KEY = "key"
        const val COLUMN_VALUE = "value"
    }
}
