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
}
