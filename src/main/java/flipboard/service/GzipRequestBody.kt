package flipboard.service

import java.util.zip.Deflater
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.DeflaterSink
import okio.buffer

internal class GzipRequestBody(private val requestBody: RequestBody) : RequestBody() {

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun contentLength(): Long {
        // -1 means the length is unknown, since the compressed size exists only after writing.
        return -1
    }

    override fun writeTo(sink: BufferedSink) {
        val gzipSink = DeflaterSink(sink, Deflater()).buffer()
        // Closing finishes the deflate stream; without it the last bytes stay buffered.
        gzipSink.use {
            requestBody.writeTo(it)
        }
    }
}
