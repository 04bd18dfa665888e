package json

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * JSON reading and writing for the app's models, on Gson.
 */
object JsonUtil {
    private val gson = Gson()
    private val registered = LinkedHashSet<Class<*>>()

    /** Builds the adapters of types read at start, so their first use does not pay for it. */
    @JvmStatic
    fun registerTypes(vararg types: Class<*>) {
        for (type in types) if (registered.add(type)) gson.getAdapter(type)
    }

    /** Null when the text is not JSON of that type. */
    @JvmStatic
    fun <T> fromJson(json: String, type: Class<T>): T? = try {
        gson.fromJson(json, type)
    } catch (e: JsonSyntaxException) {
        null
    }

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    /** The list that [json] holds, its elements read as [type] says; empty when it is not such JSON. */
    @JvmStatic
    fun <T> listFromJson(json: String, type: com.google.gson.reflect.TypeToken<List<T>>): List<T> = try {
        gson.fromJson(json, type.type) ?: emptyList()
    } catch (e: JsonSyntaxException) {
        emptyList()
    }

    /** The JSON in [bytes] as a [type], or null when it is empty or not JSON of that type. */
    @JvmStatic
    fun <T> parseBytes(bytes: ByteArray?, type: Class<T>): T? = parseBytesWithType(bytes, type)

    /** The JSON in [bytes] as the (generic) [type], or null when it is empty or not JSON of that type. */
    @JvmStatic
    fun <T> parseBytesWithType(bytes: ByteArray?, type: java.lang.reflect.Type): T? {
        if (bytes == null || bytes.isEmpty()) return null
        return try {
            gson.fromJson<T>(String(bytes, Charsets.UTF_8), type)
        } catch (e: com.google.gson.JsonParseException) {
            null
        }
    }

    /** The file's JSON as a [type], or null when it is missing, unreadable or not of that type. */
    @JvmStatic
    fun <T> readFile(file: java.io.File, type: Class<T>): T? = try {
        parseBytes(file.readBytes(), type)
    } catch (e: java.io.IOException) {
        null
    }

    /** Writes [value] as JSON to [file], replacing it whole. */
    @JvmStatic
    fun writeFile(value: Any?, file: java.io.File) {
        val tmp = java.io.File(file.path + ".tmp")
        tmp.writeText(gson.toJson(value))
        if (!tmp.renameTo(file)) {
            file.writeText(tmp.readText())
            tmp.delete()
        }
    }

    /** [value] as a JSON tree. */
    @JvmStatic
    fun toJsonTree(value: Any?): com.google.gson.JsonElement = gson.toJsonTree(value)

    /** The JSON tree [tree] as a [type], or null when it doesn't fit. */
    @JvmStatic
    fun <T> convertValue(tree: com.google.gson.JsonElement, type: Class<T>): T? = try {
        gson.fromJson(tree, type)
    } catch (e: com.google.gson.JsonParseException) {
        null
    }
}
