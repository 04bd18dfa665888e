package json

import com.google.gson.reflect.TypeToken

/** The full (generic) [type] of [T] for reading JSON; made with `TypeDescriptor<List<String>>()`. */
class TypeDescriptor<T>(val type: java.lang.reflect.Type)

/** The [TypeDescriptor] of [T], type arguments included. */
inline fun <reified T> TypeDescriptor(): TypeDescriptor<T> = TypeDescriptor(object : TypeToken<T>() {}.type)
