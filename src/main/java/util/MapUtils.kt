package util

/** Reading nested maps out of parsed JSON. */
object MapUtils {
    /** The map under [key], or an empty one when there is none or it is not a map. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun getMap(map: Map<String, Any?>, key: String): MutableMap<String, Any> =
        (map[key] as? Map<String, Any>)?.toMutableMap() ?: mutableMapOf()
}
