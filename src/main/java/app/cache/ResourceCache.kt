/*
 * Downloads and caches remote resources through one OkHttp client, which copies the shared network
 * client's settings and adds a 32 MiB disk cache and extra interceptors. The image and byte
 * fetchers return the body's bytes with its content type, and return null when the response fails,
 * has no body or throws an I/O error. The cache-only lookups force the cache, so a miss never goes
 * to the network. The disk cache lives in the directory chosen by resolveCacheDir, which may also
 * queue deletion of the directory it did not pick.
 */
package app.cache

import android.content.Context
import android.util.Log
import android.util.Pair
import common.Optional
import flipboard.service.FlipboardManager
import java.io.File
import java.io.IOException
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import settings2.StorageSettings
import util.FileUtils
import util.subscribeOnBackground
import wn.m_2
import io.reactivex.rxjava3.core.ObservableSource

object ResourceCache {
    /**
     * Built on first use from the shared HTTP client's builder, so it keeps that client's
     * settings. Building it also creates diskCache, which picks the cache directory and may clean
     * up the other one.
     */
    private val client by lazy { FlipboardManager.instance.networkManager.httpClient.newBuilder().apply {
        // Network interceptors run only for requests that actually reach the network, after the
        // cache has been consulted, so cache hits skip NetworkInterceptor.
        networkInterceptors().add(NetworkInterceptor())
        // Rebuilds each request with the string form of its own URL.
        addInterceptor(Interceptor { chain ->
            val request = chain.request()
            val urlString = request.url.toString()
            chain.proceed(request.newBuilder().url(urlString).build())
        })
        cache(diskCache)
    }.build() }
    /**
     * Lazy because choosing the directory reads storage settings and touches the file system; the
     * app context comes from the shared manager.
     */
    private val diskCache by lazy {
        val context = FlipboardManager.instance.appContext

        val cacheDirectory = resolveCacheDir(context, "download-cache", true)
        // 32 * 1024 * 1024 = 33,554,432 bytes, the size above which OkHttp evicts entries.
        val cacheSize = 32 * 1024 * 1024
        Cache(cacheDirectory, cacheSize.toLong())
    }

    @JvmStatic
    fun fetchImage(url: String): m_2<Optional<Pair<ByteArray?, String?>?>> {
        // Same as fetchImageWithClient, but with the lazily built caching client, reached through
        // fetchWithDefaultClient.
        return m_2.d0(url).subscribeOnBackground().O(::fetchWithDefaultClient)
    }

    private fun fetchWithDefaultClient(url: String): ObservableSource<Optional<Pair<ByteArray?, String?>?>> {
        return fetchImageWithClient(url, client)
    }

    private fun getBytesFor(client: OkHttpClient, url: String): Optional<Pair<ByteArray?, String?>?> {
        // A failed download still yields an Optional, one that holds null.
        return Optional(downloadBytes(url, client))
    }

    private fun downloadBytes(url: String, client: OkHttpClient): Pair<ByteArray?, String?>? {
        return try {
            val call = client.newCall(Request.Builder().url(url).build())
            val response = call.execute()
            // An unsuccessful response is closed here, because returning early skips the body
            // handling further down.
            if (!response.isSuccessful) {
                response.close()
                return null
            }
            val body = response.body ?: return null
            val bytes = body.bytes()
            // A string template of a null content type gives "null", so a successful body never
            // yields a null second element.
            val contentType = "${body.contentType()}"
            body.close()
            Pair(bytes, contentType)
        } catch (e: IOException) {
            val log = Logger.internal
            // Logs only while the internal logger is enabled. Because that logger is a different
            // instance from MAIN, the tag is the base tag followed by ": internal".
            if (log.isEnabled) {
                Log.d(if (log === Logger.MAIN) Logger.tag else Logger.tag + ": " + log.name, "getBytes failed for url: $url", e)
            }
            null
        }
    }

    fun fetchImageWithClient(url: String, client: OkHttpClient): m_2<Optional<Pair<ByteArray?, String?>?>> {
        // Like fetchImage, but with a client supplied by the caller, which need not have the disk
        // cache.
        return m_2.d0(url).subscribeOnBackground().e0 { getBytesFor(client, it) }
    }

    fun fetchResponse(url: String, client: OkHttpClient): m_2<ResponseBody> {
        // A missing body becomes an IOException, so the stream receives an error rather than a
        // null element.
        return m_2.d0(url).subscribeOnBackground().e0 { fetchResponseBody(client, it) ?: throw IOException("No response body for $it") }
    }

    private fun fetchResponseBody(client: OkHttpClient, url: String): ResponseBody? {
        return try {
            // The body is returned open; the caller owns it and must close it to release the
            // connection.
            client.newCall(Request.Builder().url(url).build()).execute().body
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun getFromDefaultCache(url: String): Pair<ByteArray?, MediaType?>? {
        return getFromCache(url, client)
    }

    fun getFromCache(url: String, client: OkHttpClient): Pair<ByteArray?, MediaType?>? {
        return try {
            // FORCE_CACHE makes OkHttp answer only from the disk cache; a miss comes back as an
            // unsuccessful 504 response with no network fetch.
            val call = client.newCall(Request.Builder().cacheControl(CacheControl.FORCE_CACHE).url(url).build())
            val body = call.execute().body ?: return null
            val bytes = body.bytes()
            body.close()
            // An empty body, such as that of a cache miss, yields null.
            if (bytes.isNotEmpty()) Pair(bytes, body.contentType()) else null
        } catch (e: IOException) {
            val log = Logger.internal
            if (log.isEnabled) {
                Log.d(if (log === Logger.MAIN) Logger.tag else Logger.tag + ": " + log.name, "getFromCache failed for url: $url", e)
            }
            null
        }
    }

    @JvmStatic
    fun clearCache() {
        // Removes every entry from the disk cache, creating the cache first if it has not been
        // used yet.
        diskCache.evictAll()
    }

    fun hasInCache(url: String, client: OkHttpClient): Boolean {
        return try {
            // use closes the response, and the response's success flag tells whether the cache
            // held a usable entry.
            client.newCall(Request.Builder().cacheControl(CacheControl.FORCE_CACHE).url(url).build()).execute().use {
                return it.isSuccessful
            }
        } catch (e: IOException) {
            val log = Logger.internal
            if (log.isEnabled) {
                Log.d(if (log === Logger.MAIN) Logger.tag else Logger.tag + ": " + log.name, "hasInCache failed for url: $url", e)
            }
            false
        } catch (e: IllegalArgumentException) {
            val log = Logger.internal
            if (log.isEnabled) {
                Log.d(if (log === Logger.MAIN) Logger.tag else Logger.tag + ": " + log.name, "hasInCache failed for url: $url", e)
            }
            false
        }
    }

    /**
     * The bytes at [url] and their media type, downloaded (or from the cache) with [client]; null
     * on a failed response, a missing body or an I/O error.
     */
    fun readBytes(url: String, client: OkHttpClient): Pair<ByteArray, MediaType>? {
        return try {
            // use closes the response on every path, so the bytes have to be read inside the
            // block.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                val type = body?.contentType()
                // Success, a body and a declared content type are all required; if any one is
                // missing, the result is null.
                if (!response.isSuccessful || body == null || type == null) null else Pair(body.bytes(), type)
            }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * get a directory where we can store persistent content.
     * the external files dir is preferred when it exists, is readable and internal storage is not
     * selected; otherwise the internal dir is used. if the passed in deleteOldCache flag is true,
     * the directory that is not returned is deleted, in case someone disabled external storage.
     *
     * @param cacheDirName   passed to getDir and getExternalFilesDir
     * @param deleteOldCache delete the other dir (internal if ext returned and vice versa).
     * @return the cache directory.
     */
    fun resolveCacheDir(context: Context, cacheDirName: String, deleteOldCache: Boolean): File {
        val downloadStrategy = StorageSettings.Companion.getStorageType()
        val internalCacheDir = context.getDir(cacheDirName, Context.MODE_PRIVATE)
        var toBeDeleted: File? = internalCacheDir
        // getExternalFilesDir returns null when shared storage is unavailable; an unreadable
        // directory is treated the same way below.
        var cdir = context.getExternalFilesDir(cacheDirName)
        if (cdir != null) {
            if (!cdir.canRead()) {
                cdir = null
            }
        }
        // prefer external if possible and available, otherwise use internal and delete any old external.
        if (cdir == null || downloadStrategy == StorageSettings.StorageType.INTERNAL_STORAGE) {
            // For example, with a readable external dir and the INTERNAL_STORAGE setting, the
            // internal dir is returned and the external one is marked for deletion. With no
            // external dir, toBeDeleted becomes null.
            toBeDeleted = cdir
            cdir = internalCacheDir
        }

        if (deleteOldCache) {
            // Deletion is queued in the background so the caller does not wait on removing files.
            FlipboardManager.instance.runInBackground { FileUtils.delete(toBeDeleted) }
        }

        return cdir
    }
}
