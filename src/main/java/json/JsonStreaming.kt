package json

import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.InputStream

/**
 * Reads the JSON values in [stream] (one after another, or the elements of one top-level array)
 * as [type], one at a time as they are iterated; the stream is closed at the end.
 */
fun <T : Any> fromJsonStreaming(stream: InputStream, type: Class<T>): Iterator<T> {
    val gson = Gson()
    val reader = JsonReader(stream.reader()).apply { isLenient = true }
    var inArray = false
    var done = false
    return object : Iterator<T> {
        override fun hasNext(): Boolean {
            if (done) return false
            if (!inArray && reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray()
                inArray = true
            }
            if (inArray && !reader.hasNext()) reader.endArray().also { inArray = false }
            done = reader.peek() == JsonToken.END_DOCUMENT
            if (done) reader.close()
            return !done
        }

        override fun next(): T {
            if (!hasNext()) throw NoSuchElementException()
            return gson.fromJson(reader, type)
        }
    }
}

/** Lets an iterator stand where an [Iterable] is taken (it is iterated once). */
fun <T> Iterator<T>.toIterable(): Iterable<T> = Iterable { this }
