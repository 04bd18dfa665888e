package flipboard.service

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * A request body sent gzip-compressed: the request that carries it must say
 * `Content-Encoding: gzip`.
 */
internal class GzipRequestBody(private val requestBody: RequestBody) : RequestBody() {

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun contentLength(): Long {
        // -1 means the length is unknown, since the compressed size exists only after writing.
        return -1
    }

    override fun writeTo(sink: BufferedSink) {
        val gzipSink = GzipSink(sink).buffer()
        // Closing writes the gzip trailer; without it the last bytes stay buffered.
        gzipSink.use {
            requestBody.writeTo(it)
        }
    }
}
