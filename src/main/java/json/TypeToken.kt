package json

/** Gson's type token of [T], with [T]'s type arguments kept (for example List<String>). */
inline fun <reified T> TypeToken(): com.google.gson.reflect.TypeToken<T> = object : com.google.gson.reflect.TypeToken<T>() {}
