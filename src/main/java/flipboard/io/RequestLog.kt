package flipboard.io

import flipboard.model.RequestLogEntry
import java.io.IOException
import okhttp3.Interceptor

/**
 * The app's last HTTP requests (at most [MAX_ENTRIES]), for bug reports. [interceptor] records each
 * request of the clients built on the app's shared OkHttp client.
 */
object RequestLog {
    const val MAX_ENTRIES = 500

    private val recorded = ArrayDeque<RequestLogEntry>()

    /** Records the request and its outcome, then hands the answer (or the failure) on. */
    @JvmField
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        val start = System.currentTimeMillis()
        try {
            chain.proceed(request).also { response ->
                add(RequestLogEntry(request.method, request.url.toString(), response.code, start, System.currentTimeMillis() - start))
            }
        } catch (e: IOException) {
            add(RequestLogEntry(request.method, request.url.toString(), 0, start, System.currentTimeMillis() - start, e.toString()))
            throw e
        }
    }

    /** The recorded requests, newest first. */
    @JvmStatic
    fun entries(): List<RequestLogEntry> = synchronized(recorded) { recorded.toList() }

    private fun add(entry: RequestLogEntry) = synchronized(recorded) {
        recorded.addFirst(entry)
        while (recorded.size > MAX_ENTRIES) recorded.removeLast()
    }
}
