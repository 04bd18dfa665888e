package app.http

/** One request's form fields ([params]) and the headers the network chain adds on the way. */
class RequestData(params: Map<String, String?>) {
    /** Form fields, in the order given; a chain link may add or drop entries. */
    @JvmField
    val params: MutableMap<String, String?> = LinkedHashMap(params)

    /** Request headers. */
    @JvmField
    val headers: MutableMap<String, String> = LinkedHashMap()
}
