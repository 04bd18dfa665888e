package db

/** Which database a [DatabaseHelper] opens: its file, its key-value table and its version. */
class HelperConfig @JvmOverloads constructor(
    val databaseName: String = "key_value_store.db",
    val tableName: String = "key_value_store",
    val version: Int = 1
)
