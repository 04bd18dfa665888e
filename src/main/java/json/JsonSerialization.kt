package json

/** Reads and writes JSON of generic types through [JsonUtil]'s Gson. */
object JsonSerialization {
    /** [json] read as the type [type] describes. */
    @JvmStatic
    fun <T> fromJson(json: String, type: TypeDescriptor<T>): T =
        JsonUtil.parseBytesWithType<T>(json.toByteArray(), type.type) ?: throw IllegalArgumentException("Not JSON of its type: $json")

    /** [value] as JSON. */
    @JvmStatic
    fun toJson(value: Any?): String = JsonUtil.toJson(value)
}
