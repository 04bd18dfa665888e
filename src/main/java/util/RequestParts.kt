package util

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The text as the body of one part of a multipart upload (UTF-8 plain text). */
fun String.toRequestPart(): RequestBody = toRequestBody("text/plain; charset=utf-8".toMediaType())
