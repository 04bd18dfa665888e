package flipboard.service

import android.content.Context
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.File
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import wn.m_2

/**
 * A data file the app reads (config.json, services.json, contentGuide.json): a local copy in the
 * app's files, first taken from the copy shipped in res/raw (the name lower-cased, without
 * ".json"), then kept up to date from the API server's `v1/static/<name>`. [changes] emits this
 * file each time a newer copy has been saved.
 */
class WatchedFile(private val context: Context, val name: String, private val httpClient: () -> OkHttpClient) {
    private val local = File(context.filesDir, name)
    private val subject = PublishSubject.create<WatchedFile>().toSerialized()
    private val lock = Any()

    init {
        if (!local.exists()) copyBundled()
    }

    /** The local copy. */
    fun file(): File = local

    /** This file after each update from the server. */
    fun changes(): m_2<WatchedFile> = m_2(subject)

    /**
     * When the local copy was last changed: the time in ms and a key that changes with each new
     * copy (used to tell whether a cache made from the file is still current).
     */
    fun lastModifiedInfo(): Pair<Long, String> = synchronized(lock) {
        Pair(local.lastModified(), "${local.lastModified()}-${local.length()}")
    }

    /** The file's bytes, or null when there is no copy or it can't be read. */
    fun readBytes(): ByteArray? = synchronized(lock) {
        try {
            if (local.exists()) local.readBytes() else null
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Fetches the server's copy; when it differs from the local one it is saved and [changes]
     * emits. Returns whether a new copy was saved. Blocking: call off the main thread.
     */
    fun refresh(): Boolean {
        // The reserved .example names never resolve, so no request is sent to them.
        if (FlapConfig.baseUrl().toHttpUrlOrNull()?.host?.endsWith(".example") != false) return false
        val url = (FlapConfig.baseUrl().trimEnd('/') + "/v1/static/" + name).toHttpUrlOrNull() ?: return false
        val bytes = try {
            httpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return false
                response.body?.bytes() ?: return false
            }
        } catch (e: IOException) {
            return false
        }
        val changed = synchronized(lock) {
            if (local.exists() && local.readBytes().contentEquals(bytes)) {
                false
            } else {
                write(bytes)
                true
            }
        }
        if (changed) subject.onNext(this)
        return changed
    }

    private fun copyBundled() {
        val rawName = name.substringBeforeLast('.').lowercase()
        val id = context.resources.getIdentifier(rawName, "raw", context.packageName)
        if (id == 0) return
        runCatching { context.resources.openRawResource(id).use { write(it.readBytes()) } }
    }

    private fun write(bytes: ByteArray) {
        local.parentFile?.mkdirs()
        val tmp = File(local.path + ".tmp")
        tmp.writeBytes(bytes)
        if (!tmp.renameTo(local)) {
            local.writeBytes(bytes)
            tmp.delete()
        }
    }
}
