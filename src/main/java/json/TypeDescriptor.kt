package json

import com.google.gson.reflect.TypeToken

/** The full (generic) type [T] for reading JSON, e.g. `TypeDescriptor<List<String>>()`. */
open class TypeDescriptor<T> : TypeToken<T>()
