/*
 * Keeps each value as Java-serialized bytes in one row per key of the helper's table. Reads go
 * through the readable database and writes through the writable one. A null value is stored as SQL
 * NULL, so get returns null for it just as for a missing key.
 */
package keyvalue

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import db.DatabaseHelper
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Keeps each value serialized in a row of the helper's key-value table (key, value). All SQL
 * takes its values as parameters.
 */
class DatabaseBackend(private val helper: DatabaseHelper) : KeyValueBackend {
    private val table: String
        get() = helper.config.tableName

    override fun get(key: String): Any? {
        helper.readableDatabase.query(
            table, arrayOf(DatabaseHelper.COLUMN_VALUE), "${DatabaseHelper.COLUMN_KEY} = ?", arrayOf(key),
            null, null, null
        ).use { cursor ->
            if (!cursor.moveToFirst() || cursor.isNull(0)) return null
            return deserialize(cursor.getBlob(0))
        }
    }

    override fun put(key: String, value: Serializable?) {
        write(helper.writableDatabase, key, value)
    }

    override fun remove(key: String) {
        helper.writableDatabase.delete(table, "${DatabaseHelper.COLUMN_KEY} = ?", arrayOf(key))
    }

    override fun putAll(values: Map<String, @JvmSuppressWildcards Serializable?>) {
        val database = helper.writableDatabase
        // All writes share one transaction. setTransactionSuccessful is reached only when every
        // write has returned. If one throws, endTransaction in finally rolls them all back, which
        // gives the all-or-none rule of putAll.
        database.beginTransaction()
        try {
            values.forEach { (key, value) -> write(database, key, value) }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun clear() {
        helper.writableDatabase.delete(table, null, null)
    }

    private fun write(database: SQLiteDatabase, key: String, value: Serializable?) {
        val row = ContentValues()
        row.put(DatabaseHelper.COLUMN_KEY, key)
        if (value == null) row.putNull(DatabaseHelper.COLUMN_VALUE) else row.put(DatabaseHelper.COLUMN_VALUE, serialize(value))
        // If the insert conflicts with a row already stored, that row is replaced, so putting a
        // key again overwrites its value rather than failing.
        database.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private fun serialize(value: Serializable): ByteArray {
        val bytes = ByteArrayOutputStream()
        // use closes the stream before toByteArray, which flushes the stream's buffered data into
        // the bytes.
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        return bytes.toByteArray()
    }

    private fun deserialize(data: ByteArray): Any? = ObjectInputStream(ByteArrayInputStream(data)).use { it.readObject() }
}
